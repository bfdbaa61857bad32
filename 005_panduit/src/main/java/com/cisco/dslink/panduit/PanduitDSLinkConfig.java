/*
 * Gathers the settings of one server connection into a single PanduitDSLinkParams, from
 * command-line options and from a properties file. Each recognised option or property stores its
 * value and calls enableDefaultParams(true). getDefaultParamsImpl returns that same params object,
 * so both sources write into one instance.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.responder.ResponderConfig;

import java.util.Properties;

import org.apache.commons.cli.Options;

public class PanduitDSLinkConfig extends ResponderConfig {

	/**
	 * Property keys read by loadPropImpl; the model is read from server.type.
	 */
	private static final String serverNamePropName = "server.name";
	private static final String serverModelPropName = "server.type";
	private static final String serverHttpsPropName = "server.https";
	private static final String serverHostPropName = "server.host";
	private static final String serverPortPropName = "server.port";
	private static final String serverUsernamePropName = "server.username";
	private static final String serverPasswordPropName = "server.password";
	private static final String serverIntervalPropName = "server.interval";
	private static final String threadNumPropName = "handler.threadnum";
	private static final String defaultServiceName = "cisco-dslink-panduit";

	/**
	 * Created once in the constructor and filled in place by both parsers; a setting that is given
	 * again overwrites the earlier value for the same field.
	 */
	private PanduitDSLinkParams params;

	public PanduitDSLinkConfig() {
		params = new PanduitDSLinkParams();
		setName(defaultServiceName);
	}

	@Override
	protected PanduitDSLinkParams getDefaultParamsImpl() {
		return this.params;
	}

	@Override
	protected void addResponderOptions(Options options) {
		// Two pairs of short names differ only by case: sh is the https flag and sH the host, sp
		// is the password and sP the port.
		options.addOption("sn", "server-name", true, "api server name");
		options.addOption("sm", "server-model", true, "api server model");
		options.addOption("sh", "server-https", true, "api server enable https or not");
		options.addOption("sH", "server-host", true, "api server hostname or ip");
		options.addOption("sP", "server-port", true, "api server port");
		options.addOption("su", "server-username", true, "api server username");
		options.addOption("sp", "server-password", true, "api server password");
		options.addOption("si", "server-interval", true, "api server query interval");
		options.addOption("tn", "thread-num", true, "api client handler thread number");
	}

	@Override
	protected void parseResponderOptionImpl(String option, String value) {
		if (option.equals("sn")) {
			params.setName(value);
			enableDefaultParams(true);
		} else if (option.equals("sm")) {
			params.setModel(value);
			enableDefaultParams(true);
		} else if (option.equals("sh")) {
			params.enableHttps(value);
			enableDefaultParams(true);
		} else if (option.equals("sH")) {
			params.setHost(value);
			enableDefaultParams(true);
		} else if (option.equals("sP")) {
			params.setPort(value);
			enableDefaultParams(true);
		} else if (option.equals("su")) {
			params.setUsername(value);
			enableDefaultParams(true);
		} else if (option.equals("sp")) {
			params.setPassword(value);
			enableDefaultParams(true);
		} else if (option.equals("si")) {
			params.setInterval(value);
			enableDefaultParams(true);
		} else if (option.equals("tn")) {
			params.setThreadNum(value);
			enableDefaultParams(true);
		}
	}

	@Override
	protected void loadPropImpl(Properties prop) {
		if (prop.containsKey(serverNamePropName)) {
			params.setName(prop.getProperty(serverNamePropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverModelPropName)) {
			params.setModel(prop.getProperty(serverModelPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverHttpsPropName)) {
			params.enableHttps(prop.getProperty(serverHttpsPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverHostPropName)) {
			params.setHost(prop.getProperty(serverHostPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverHostPropName)) {
			params.setHost(prop.getProperty(serverHostPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverPortPropName)) {
			params.setPort(prop.getProperty(serverPortPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverUsernamePropName)) {
			params.setUsername(prop.getProperty(serverUsernamePropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverPasswordPropName)) {
			params.setPassword(prop.getProperty(serverPasswordPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(serverIntervalPropName)) {
			params.setInterval(prop.getProperty(serverIntervalPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(threadNumPropName)) {
			params.setThreadNum(prop.getProperty(threadNumPropName).trim());
			enableDefaultParams(true);
		}
	}
}
