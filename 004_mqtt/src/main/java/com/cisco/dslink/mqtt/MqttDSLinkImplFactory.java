/*
 * Creates MqttDSLinkImpl instances for the dual-link base factory, which supplies the link, parent
 * node, name, parameters and a maximum instance count. Parameter objects that are not
 * MqttDSLinkParams are rejected with IllegalArgumentException, and each create action gets its own
 * new MqttDSLinkParams.
 */
package com.cisco.dslink.mqtt;

import com.cisco.dslink.dual.DualDSLinkImplFactory;
import com.cisco.dslink.responder.ResponderImplParams;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

public class MqttDSLinkImplFactory extends DualDSLinkImplFactory<MqttDSLinkImpl> {
	private static final Logger logger = LogManager.getLogger(MqttDSLinkImplFactory.class);

	public MqttDSLinkImplFactory(DSLink link, Node parentNode, String name,
			ResponderImplParams params, int maxSize) {
		super(link, parentNode, name, params, maxSize);
	}

	@Override
	protected MqttDSLinkImpl createImpl(DSLink link, Node parentNode,
			String name, ResponderImplParams params) {
		if (params instanceof MqttDSLinkParams) {
			return new MqttDSLinkImpl(link, parentNode, name, (MqttDSLinkParams) params);
		} else {
			throw new IllegalArgumentException("invalid Mqtt DSLink Parameters");
		}
	}

	@Override
	protected MqttDSLinkParams getCreateActionParams() {
		// A new instance on each call keeps create actions from sharing parameter state.
		return new MqttDSLinkParams();
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

}
