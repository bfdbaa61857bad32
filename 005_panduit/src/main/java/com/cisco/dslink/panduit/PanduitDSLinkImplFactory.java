/*
 * Creates PanduitDSLinkImpl instances for the responder, each with its own parameter set.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.responder.ResponderImplFactory;
import com.cisco.dslink.responder.ResponderImplParams;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class PanduitDSLinkImplFactory extends ResponderImplFactory<PanduitDSLinkImpl> {

	private static final Logger LOGGER = LogManager.getLogger(PanduitDSLinkImplFactory.class);

	public PanduitDSLinkImplFactory(Node parentNode, String name, ResponderImplParams params, int maxSize) {
		super(parentNode, name, params, maxSize);
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Returns a new params object on each call, so each create action fills in its own values.
	 */
	@Override
	protected PanduitDSLinkParams getCreateActionParams() {
		return new PanduitDSLinkParams();
	}

	@Override
	protected PanduitDSLinkImpl createImpl(Node node, String name, ResponderImplParams params) {
		// Any other params type is rejected with IllegalArgumentException.
		if (params instanceof PanduitDSLinkParams) {
			return new PanduitDSLinkImpl(node, name, (PanduitDSLinkParams) params);
		} else {
			throw new IllegalArgumentException("invalid Panduit DSLink Parameters");
		}
	}
}
