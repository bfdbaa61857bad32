package com.cisco.dslink.responder;

/**
 * Factory of responder instances under a link's root node.
 */
public interface IResponderImplFactory {
	/**
	 * Puts the create action on the parent node and brings up the saved and default instances;
	 * may run again.
	 */
	void init() throws Exception;

	/**
	 * Stops and closes every instance.
	 */
	void delete();
}
