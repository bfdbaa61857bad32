package com.cisco.dslink.module;

/**
 * common interface of a DSLink module data container type which is used 
 * between modules for internal communications.
 * 
 * Other modules can retrieves and process data from other modules which are
 * packaged to be {@link IDSLinkModuleData} implemented objects.
 * 
 * Based on the characteristics of internal data exchange, abstract methods 
 * for data query and setting are general for all derived classes.
 * 
 */

public interface IDSLinkModuleData {

	/**
	 * get the value label of the value. For DSA link, it is the DSA path 
	 * of data.
	 *  
	 * @return value label 
	 */
	String getLabel();
	
	
	/**
	 * set the value label of the value
	 */
	void setLabel(String label);
	
	/**
	 * get value object
	 * 
	 * @return
	 */
	Object get();

	/**
	 * set value
	 * 
	 */
	void set(Object value);
	
	/**
	 * convert {@link value} to String
	 * 
	 * @return String of {@link value}
	 */
	String toString();
	
	/**
	 * return timestamp of data value, which may mean different for different type
	 * of data.
	 * @return 
	 */
	Object getTimestamp();

	/**
	 * set timestamp of data
	 */
	void setTimestamp(Object timestamp);
}
