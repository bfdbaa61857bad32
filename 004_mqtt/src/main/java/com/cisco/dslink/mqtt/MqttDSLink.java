/*
 * Launches an MQTT link: main parses command-line arguments into an MqttDSLinkConfig and starts
 * the link. The link then asks this class for a factory that builds MqttDSLinkImpl instances from
 * that config.
 */
package com.cisco.dslink.mqtt;

import com.cisco.dslink.dual.DualDSLink;
import com.cisco.dslink.responder.IResponderConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;

public class MqttDSLink extends DualDSLink<MqttDSLinkImpl> {
	private static final Logger logger	= LogManager.getLogger(MqttDSLink.class);
	
	protected MqttDSLink(IResponderConfig config) {
		super(config);
	}

	@Override
	public MqttDSLinkImplFactory createDualDSLinkImplFactory(DSLink link,
			Node dsLinkNode, IResponderConfig config) {
		// Any config other than MqttDSLinkConfig is rejected here, even though the values passed
		// on come from the IResponderConfig interface.
		if (config instanceof MqttDSLinkConfig) {
			return new MqttDSLinkImplFactory(
						link, 
						dsLinkNode, 
						config.getName(), 
						config.getDefaultParams(), 
						config.getMaxRespImplNum());
		} else {
			throw new IllegalArgumentException("invalid Mqtt DSLink config");
		}
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}


	public static void main(String[] args) throws Exception {
		MqttDSLinkConfig config = new MqttDSLinkConfig();
		// The link starts only when parsing returns 1; any other result ends main without starting
		// anything.
		if (config.parseCommandLine(args) == 1) {
			new MqttDSLink(config).start(true);
		}
	}
}
