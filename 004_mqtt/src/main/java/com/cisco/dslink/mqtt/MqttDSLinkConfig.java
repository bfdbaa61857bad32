/*
 * Collects MQTT link settings from command-line options and a properties file into one
 * MqttDSLinkParams instance, which the base configuration gets back as the default parameters.
 * Each recognised option or property forwards its value to the matching setter and then enables
 * the default parameters, so supplying any single setting turns them on. The setters validate as
 * they go, so a bad value such as a non-integer QoS throws IllegalArgumentException while options
 * or properties are being read.
 */
package com.cisco.dslink.mqtt;

import com.cisco.dslink.responder.ResponderConfig;

import java.util.Properties;

import org.apache.commons.cli.Options;

public class MqttDSLinkConfig extends ResponderConfig {
	/**
	 * Property keys read by loadPropImpl; their values are trimmed before they reach the params
	 * setters.
	 */
	private static final String mqttTypePropName				= "mqtt.type";
	private static final String mqttNamePropName				= "mqtt.name";
	private static final String mqttBrokerPropName				= "mqtt.broker";
	private static final String mqttUsernamePropName			= "mqtt.username";
	private static final String mqttPasswordPropName			= "mqtt.password";
	private static final String mqttTopicPropName				= "mqtt.topic";
	private static final String mqttQoSPropName					= "mqtt.qos";
	private static final String mqttClientIdPropName			= "mqtt.clientid";
	private static final String mqttHandlerThreadNumPropName	= "handler.threadnum";
	private static final String dsaQoSPropName					= "dsa.qos";
	
	/**
	 * Name assigned in the constructor before any options or properties are read.
	 */
	private static final String defaultServiceName = "cisco-dslink-mqtt";
	
	/**
	 * Both option parsing and property loading write into this one object, so for any field the
	 * call that runs later wins.
	 */
	private MqttDSLinkParams params = new MqttDSLinkParams();
	
	public MqttDSLinkConfig() {
		super();
		setName(defaultServiceName);
	}
	
	@Override
	protected MqttDSLinkParams getDefaultParamsImpl() {
		return params;
	}

	@Override
	protected void addResponderOptions(Options options) {
		// The short names are what parseResponderOptionImpl compares against, so renaming one here
		// needs the same change there.
		options.addOption("ty",		"type",				true, "mqtt type");
		options.addOption("mn",		"mqtt-name",		true, "mqtt name");
		options.addOption("mb",		"mqtt-broker",		true, "mqtt broker URL");
		options.addOption("mu",		"mqtt-username",	true, "mqtt broker username");
		options.addOption("mp",		"mqtt-password",	true, "mqtt broker password");
		options.addOption("mt",		"mqtt-topic",		true, "mqtt topic name");
		options.addOption("mq",		"mqtt-qos",			true, "mqtt qos");
		options.addOption("mc",		"mqtt-client-id",	true, "mqtt client id");
		options.addOption("tn",		"thread-num",		true, "mqtt client handler thread number");
		
		// The DSA node path a publisher subscribes to, which is also the name of its data node.
		options.addOption("p",		"path",				true, "DSA node path of subscriber");
		// Feeds the DSA QoS, which accepts 0 to 3, unlike the MQTT QoS set by mq, which accepts 0
		// to 2.
		options.addOption("q",		"qos",				true, "QoS of subscriber");
	}

	@Override
	protected void parseResponderOptionImpl(String option, String value) {
		// An option matching none of the branches is ignored without error.
		if (option.equals("ty")) {
			params.setType(value);
			enableDefaultParams(true);
		} else if (option.equals("mn")) {
			params.setName(value);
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
			// The value must parse as an integer in range; for example "1" is stored, while "high"
			// or "3" throws IllegalArgumentException.
			params.setMqttQoS(value);
			enableDefaultParams(true);
		} else if (option.equals("mc")) {
			params.setMqttClientId(value);
			enableDefaultParams(true);
		} else if (option.equals("tn")) {
			// The thread count must lie between 1 and twice the available processors, for example
			// 1 to 8 on a four-processor machine.
			params.setThreadNum(value);
			enableDefaultParams(true);
		} else if (option.equals("p")) {
			params.setDataNodeName(value);
			enableDefaultParams(true);
		} else if (option.equals("q")) {
			params.setDSAQoS(value);
			enableDefaultParams(true);
		}
	}

	@Override
	protected void loadPropImpl(Properties prop) {
		// Each key is optional; an absent key leaves the current value, either the default or one
		// set earlier.
		if (prop.containsKey(mqttTypePropName)) {
			params.setType(prop.getProperty(mqttTypePropName).trim());
			enableDefaultParams(true);
		}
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
		// There is no property key for the data node name, so it can only be set with the p
		// option.
		if (prop.containsKey(dsaQoSPropName)) {
			params.setDSAQoS(prop.getProperty(dsaQoSPropName).trim());
			enableDefaultParams(true);
		}
	}

}
