package com.cisco.dslink.dual;

import com.cisco.dslink.responder.IResponderImplFactory;

import org.dsa.iot.dslink.DSLink;

/**
 * Interface to get requester DSLink for factory of dual DSLink.
 *
 */
public interface IDualDSLinkImplFactory extends IResponderImplFactory {
	/**
	 * May be null while no requester is connected.
	 */
	DSLink getRequesterDSLink();
	
	/**
	 * Changes the link used for impls created later; existing impls keep their own.
	 */
	void setRequesterDSLink(DSLink link);
}
