package com.cisco.dslink.dual;

import com.cisco.dslink.responder.ResponderImplFactory;
import com.cisco.dslink.responder.ResponderImplParams;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

/**
 * Dual link factory for generating responder impl object for data node 
 * creation. 
 *
 * @param <T> dual link impl
 */
public abstract class DualDSLinkImplFactory<T extends DualDSLinkImpl> 
	extends ResponderImplFactory<T> 
	implements IDualDSLinkImplFactory {

	private DSLink link;
	
	/**
	 * default class constructor
	 * 
	 * @param link
	 *            requester DSLink
	 * @param parentNode
	 *            parent node
	 * @param name
	 *            node name,
	 * @param params
	 *            ResponderImpl initiation parameters
	 * @param maxSize
	 *            maximum size of created ResponderImpl objects
	 */
	public DualDSLinkImplFactory(DSLink link, Node parentNode, String name, ResponderImplParams params, int maxSize) {
		super(parentNode, name, params, maxSize);
		this.link = link;
	}
	
	/**
	 * Receives the requester link the factory holds at creation time, which is null if no
	 * requester has connected yet.
	 */
	protected abstract T createImpl(DSLink link, Node parentNode, String name, ResponderImplParams params);


	@Override
	public DSLink getRequesterDSLink() {
		return this.link;
	}


	@Override
	public void setRequesterDSLink(DSLink link) {
		// Affects only impls created after this call; existing impls keep the link they were built
		// with.
		this.link = link;
	}


	/**
	 * delegate to {@link createImpl} under dual-mode link pattern
	 */
	@Override
	protected T createImpl(Node parentNode, String name, ResponderImplParams params) {
		// Bridges the responder factory's three-argument hook to the dual-mode variant by adding
		// the current requester link.
		return this.createImpl(this.getRequesterDSLink(), parentNode, name, params);
	}
}
