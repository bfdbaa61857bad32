/*
 * Makes ISocketDSLinkImpl instances for the generic ResponderImplFactory, which the Responder
 * builds with a root node, a name, default parameters and a maximum instance count.
 * getCreateActionParams supplies an empty ISocketDSLinkParams, and createImpl accepts only that
 * parameter type.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.responder.ResponderImplFactory;
import com.cisco.dslink.responder.ResponderImplParams;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class ISocketDSLinkImplFactory
	extends ResponderImplFactory<ISocketDSLinkImpl> {
	private final static Logger LOGGER = LogManager.getLogger(ISocketDSLinkImplFactory.class);
	
	public ISocketDSLinkImplFactory(Node parentNode, String name, ResponderImplParams params, int maxSize) {
		super(parentNode, name, params, maxSize);
	}
	
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected ISocketDSLinkParams getCreateActionParams() {
		return new ISocketDSLinkParams();
	}

	@Override
	protected ISocketDSLinkImpl createImpl(Node node, String name, ResponderImplParams params) {
		// Any other parameter type throws, so an iSocket instance is never built with the wrong
		// set of fields.
		if (params instanceof ISocketDSLinkParams) {
			return new ISocketDSLinkImpl(node, name, (ISocketDSLinkParams) params);
		} else {
			throw new IllegalArgumentException("invalid iSocket parameters");
		}
	}
}
