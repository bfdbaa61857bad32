package com.cisco.dslink.module;

import com.cisco.dslink.common.IDSLink;

/**
 * common interface of a DSLink module
 *
 */
public interface IDSLinkModule extends IDSLink {
	/**
	 * return the number of incoming messages which are received to process from 
	 * input queue, which is fed by upper-stream module.
	 * 
	 * @return  the number of incoming messages
	 */
	long getInCount();
	
	
	/**
	 * return the number of outgoing messages which are sent to the output queue, 
	 * which is consumed by down-stream module.
	 * 
	 *  @return   the number of outgoing messages
	 */
	long getOutCount();
}
