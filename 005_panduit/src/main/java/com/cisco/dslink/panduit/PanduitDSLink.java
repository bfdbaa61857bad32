/*
 * Process entry point: main parses the command line and starts the responder only when
 * parseCommandLine returns 1. The responder builds its instances through the factory created here
 * from the config's name, default params and maximum instance count.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.responder.IResponderConfig;
import com.cisco.dslink.responder.Responder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class PanduitDSLink extends Responder<PanduitDSLinkImpl> {

	private static final Logger logger = LogManager.getLogger(PanduitDSLink.class);

	public PanduitDSLink(PanduitDSLinkConfig config) {
		super(config);
	}

	@Override
	public PanduitDSLinkImplFactory createResponderImplFactory(Node rootNode, IResponderConfig config) {
		return new PanduitDSLinkImplFactory(rootNode, config.getName(), config.getDefaultParams(), config.getMaxRespImplNum());
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	public static void main(String[] args) throws Exception {
		PanduitDSLinkConfig config = new PanduitDSLinkConfig();
		if (config.parseCommandLine(args) == 1) {
			new PanduitDSLink(config).start(true);
		}
	}
}
