/*
 * Entry point for the iSocket DSLink: it parses command-line settings into an ISocketDSLinkConfig
 * and starts a Responder that creates iSocket link instances through ISocketDSLinkImplFactory.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.responder.IResponderConfig;
import com.cisco.dslink.responder.Responder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;

public class ISocketDSLink
	extends Responder<ISocketDSLinkImpl> {
	private final static Logger logger = LogManager.getLogger(ISocketDSLink.class);
	
	private ISocketDSLinkConfig config;

	public ISocketDSLink(ISocketDSLinkConfig config) {
		super(config);
		
		this.config = config;
	}
	
	@Override
	protected ISocketDSLinkConfig getDSLinkConfig() {
		return config;
	}

	@Override
	public ISocketDSLinkImplFactory createResponderImplFactory(Node rootNode, IResponderConfig config) {
		// The factory takes its name, default parameters and cap on instances from the config
		// passed in by the caller, not from the field held here.
		return new ISocketDSLinkImplFactory(rootNode, config.getName(), config.getDefaultParams(), config.getMaxRespImplNum());
	}
	
	@Override
	protected Logger getLogger() {
		return logger;
	}

	public static void main(String[] args) throws Exception {
		ISocketDSLinkConfig config = new ISocketDSLinkConfig();
		// Only a parse result of 1 starts the link, so any other result makes main return without
		// connecting.
		if (config.parseCommandLine(args) == 1) {
			new ISocketDSLink(config).start(true);
		}
	}
}
