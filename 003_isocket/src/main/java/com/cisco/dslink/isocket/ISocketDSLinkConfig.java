/*
 * Collects the iSocket link's MQTT settings from command-line options and from a properties file
 * into one ISocketDSLinkParams object. The base ResponderConfig is expected to call
 * addResponderOptions to register options, then parseResponderOptionImpl for each option found and
 * loadPropImpl for each loaded Properties set. Every value that is recognised is passed to the
 * matching ISocketDSLinkParams setter and switches on the default parameters, so the configured
 * instance is used. Setters reject bad values by throwing IllegalArgumentException.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.responder.ResponderConfig;

import java.util.Properties;

import org.apache.commons.cli.Options;

public class ISocketDSLinkConfig
	extends ResponderConfig {
	private static final String mqttNamePropName = "mqtt.name";
	private static final String mqttBrokerPropName = "mqtt.broker";
	private static final String mqttUsernamePropName = "mqtt.username";
	private static final String mqttPasswordPropName = "mqtt.password";
	private static final String mqttTopicPropName = "mqtt.topic";
	private static final String mqttQoSPropName = "mqtt.qos";
	private static final String mqttClientIdPropName = "mqtt.clientid";
	private static final String mqttHandlerThreadNumPropName = "handler.threadnum";
	
	/**
	 * Set as the service name in the constructor, before any option or property can replace it.
	 */
	private static final String defaultServiceName = "cisco-dslink-isocket";
	
	/**
	 * A single instance shared by the option and property paths, so a setting from either path
	 * overwrites the same stored value.
	 */
	private ISocketDSLinkParams params;
	
	public ISocketDSLinkConfig() {
		params = new ISocketDSLinkParams();
		
		// set iSocket default service name
		setName(defaultServiceName);
	}
	
	@Override
	protected ISocketDSLinkParams getDefaultParamsImpl() {
		return params;
	}
	
	@Override
	protected void addResponderOptions(Options options) {
		// Each option takes one argument, and parseResponderOptionImpl below matches it by its
		// short name.
		options.addOption("mn", "mqtt-name", true, "mqtt name");
		options.addOption("mb", "mqtt-broker", true, "mqtt broker URL");
		options.addOption("mu", "mqtt-username", true, "mqtt broker username");
		options.addOption("mp", "mqtt-password", true, "mqtt broker password");
		options.addOption("mt", "mqtt-topic", true, "mqtt topic name");
		options.addOption("mq", "mqtt-qos", true, "mqtt qos");
		options.addOption("mc", "mqtt-client-id", true, "mqtt client id");
		options.addOption("tn", "thread-num", true, "mqtt client handler thread number");
	}
	
	@Override
	protected void parseResponderOptionImpl(String option, String value) {
		// Unknown short names fall through every branch and are ignored, which leaves options
		// handled by the base class untouched.
		if (option.equals("mn")) {
			params.setName(value);
			// Enables the default parameters only when at least one iSocket setting was actually
			// given.
			enableDefaultParams(true);
		} else if (option.equals("mb")) {
			params.setMqttBroker(value);
			enableDefaultParams(true);
		} else if (option.equals("mu")) {
			params.setMqttUsername(value);
			enableDefaultParams(true);
		} else if (option.equals("mp")) {
			params.setMqttPassword(value);
			enableDefaultParams(true);
		} else if (option.equals("mt")) {
			params.setMqttTopic(value);
			enableDefaultParams(true);
		} else if (option.equals("mq")) {
			// A non-integer value or a value outside 0 to 2 throws IllegalArgumentException from
			// the params setter.
			params.setMqttQoS(value);
			enableDefaultParams(true);
		} else if (option.equals("mc")) {
			params.setMqttClientId(value);
			enableDefaultParams(true);
		} else if (option.equals("tn")) {
			// Accepts from 1 up to twice the number of available processors, and any other value
			// throws.
			params.setThreadNum(value);
			enableDefaultParams(true);
		}
	}
	
	@Override
	protected void loadPropImpl(Properties prop) {
		if (prop.containsKey(mqttNamePropName)) {
			params.setName(prop.getProperty(mqttNamePropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttBrokerPropName)) {
			params.setMqttBroker(prop.getProperty(mqttBrokerPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttUsernamePropName)) {
			params.setMqttUsername(prop.getProperty(mqttUsernamePropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttPasswordPropName)) {
			params.setMqttPassword(prop.getProperty(mqttPasswordPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttTopicPropName)) {
			params.setMqttTopic(prop.getProperty(mqttTopicPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttQoSPropName)) {
			params.setMqttQoS(prop.getProperty(mqttQoSPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttClientIdPropName)) {
			params.setMqttClientId(prop.getProperty(mqttClientIdPropName).trim());
			enableDefaultParams(true);
		}
		if (prop.containsKey(mqttHandlerThreadNumPropName)) {
			params.setThreadNum(prop.getProperty(mqttHandlerThreadNumPropName).trim());
			enableDefaultParams(true);
		}
	}
}
