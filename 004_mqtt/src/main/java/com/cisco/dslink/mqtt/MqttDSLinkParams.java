/*
 * Holds every MQTT and DSA setting of one link instance as string parameters, each registered with
 * a default by initParams. The typed setters validate and convert their input to strings, and the
 * typed getters parse it back, so numeric values round-trip through text. getType maps the stored
 * string onto MqttClientType, and getMqttConfig assembles the values into an MqttConfig for the
 * MQTT components, generating a client id when none is set.
 */
package com.cisco.dslink.mqtt;

import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.responder.ResponderImplParams;
import com.cisco.mqtt.client.MqttConfig;

import java.util.UUID;

public class MqttDSLinkParams extends ResponderImplParams {
	/**
	 * Keys under which each parameter is registered; getType reads the type back by this key
	 * rather than through typeParam.
	 */
	private static final String typeKey				= "mqttType"; 
	private static final String mqttBrokerKey		= "mqttBroker";
	private static final String mqttUsernameKey		= "mqttUsername";
	private static final String mqttPasswordKey		= "mqttPassword";
	private static final String mqttTopicKey		= "mqttTopic";
	private static final String mqttQoSKey			= "mqttQoS";
	private static final String mqttClientIdKey		= "mqttClientId";
	private static final String threadNumKey		= "threadNum";
	private static final String dataNodeNameKey		= "dataNodeName";
	private static final String dsaQoSKey			= "dsaQoS";	// for subscriber node (DSA node) to publish node
	
	private static final String defaultMqttBroker			= "tcp://localhost:1883";
	private static final String defaultMqttUsername			= "";
	private static final String defaultMqttPassword			= "";
	private static final String defaultMqttTopic			= "topic";
	private static final int defaultMqttQoS					= 0;
	private static final int defaultThreadNum				= 1;
	/**
	 * Upper bound for setThreadNum, computed once when the class loads; for example, 4 processors
	 * give a limit of 8.
	 */
	private static final int maxThreadNum					= 2*Runtime.getRuntime().availableProcessors();
	private static final String defaultDataNodeName			= "data";
	private static final int defaultDSAQoS					= 0;
	
	/**
	 * SUBSCRIBER and PUBLISHER each match one string; every other stored string maps to FORWARDER.
	 */
	public enum MqttClientType {
		SUBSCRIBER,
		PUBLISHER,
		FORWARDER
	}
	/**
	 * Canonical lowercase strings; setType stores only one of these three, whatever the case of
	 * its input.
	 */
	private static final String subscriberType				= "subscriber";
	private static final String publisherType				= "publisher";
	private static final String forwarderType				= "forwarder";
	
	private DSLinkStrParam typeParam;
	private DSLinkStrParam mqttBrokerParam;
	private DSLinkStrParam mqttUsernameParam;
	private DSLinkStrParam mqttPasswordParam;
	private DSLinkStrParam mqttTopicParam;
	private DSLinkStrParam mqttQoSParam;
	private DSLinkStrParam mqttClientIdParam;
	private DSLinkStrParam threadNumParam;
	private DSLinkStrParam dataNodeNameParam;
	private DSLinkStrParam dsaQoSParam;
	
	public MqttDSLinkParams() {
		super();
	}

	@Override
	protected void initParams() {
		typeParam = new DSLinkStrParam(typeKey);
		typeParam.setDefaultValue(subscriberType);
		append(typeParam);
		
		mqttBrokerParam = new DSLinkStrParam(mqttBrokerKey);
		mqttBrokerParam.setDefaultValue(defaultMqttBroker);
		append(mqttBrokerParam);
		
		mqttUsernameParam = new DSLinkStrParam(mqttUsernameKey);
		mqttUsernameParam.setDefaultValue(defaultMqttUsername);
		// Username, password, QoS, client id, thread count, data node name and DSA QoS are marked
		// optional; type, broker and topic are left unmarked.
		mqttUsernameParam.setRequired(false);
		append(mqttUsernameParam);
		
		mqttPasswordParam = new DSLinkStrParam(mqttPasswordKey);
		mqttPasswordParam.setDefaultValue(defaultMqttPassword);
		mqttPasswordParam.setRequired(false);
		append(mqttPasswordParam);
		
		mqttTopicParam = new DSLinkStrParam(mqttTopicKey);
		mqttTopicParam.setDefaultValue(defaultMqttTopic);
		append(mqttTopicParam);
		
		mqttQoSParam = new DSLinkStrParam(mqttQoSKey);
		mqttQoSParam.setDefaultValue(String.valueOf(defaultMqttQoS));
		mqttQoSParam.setRequired(false);
		append(mqttQoSParam);
		
		mqttClientIdParam = new DSLinkStrParam(mqttClientIdKey);
		// The empty default is what makes getMqttConfig generate a client id.
		mqttClientIdParam.setDefaultValue("");
		mqttClientIdParam.setRequired(false);
		append(mqttClientIdParam);
		
		threadNumParam = new DSLinkStrParam(threadNumKey);
		threadNumParam.setDefaultValue(String.valueOf(defaultThreadNum));
		threadNumParam.setRequired(false);
		append(threadNumParam);
		
		dataNodeNameParam = new DSLinkStrParam(dataNodeNameKey);
		dataNodeNameParam.setDefaultValue(defaultDataNodeName);
		dataNodeNameParam.setRequired(false);
		append(dataNodeNameParam);
		
		dsaQoSParam = new DSLinkStrParam(dsaQoSKey);
		dsaQoSParam.setDefaultValue(String.valueOf(defaultDSAQoS));
		dsaQoSParam.setRequired(false);
		append(dsaQoSParam);
	}
	
	/**
	 * Matching ignores case, and any unrecognised value, for example "bridge", becomes forwarder
	 * rather than an error; a null value throws NullPointerException.
	 */
	public void setType(String value) {
		String type = null;
		if (value.equalsIgnoreCase(subscriberType)) {
			type = subscriberType;
		} else if (value.equalsIgnoreCase(publisherType)) {
			type = publisherType;
		} else {
			type = forwarderType;
		}
		typeParam.setValue(type);
	}
	
	public MqttClientType getType() {
		// Compares ignoring case, so a value stored by key without going through setType still
		// maps correctly.
		String type = getValue(typeKey).getString();
		if (type.equalsIgnoreCase(subscriberType)) {
			return MqttClientType.SUBSCRIBER;
		} else if (type.equalsIgnoreCase(publisherType)) {
			return MqttClientType.PUBLISHER;
		} else {
			return MqttClientType.FORWARDER;
		}
	}
	
	public void setMqttBroker(String value) {
		// Null and empty brokers are rejected, unlike the username and password, which accept any
		// value.
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("mqtt broker to set is null");
		} else {
			mqttBrokerParam.setValue(value);
		}
	}
	
	public String getMqttBroker() {
		return mqttBrokerParam.getData();
	}
	
	public void setMqttUsername(String value) {
		mqttUsernameParam.setValue(value);
	}
	
	public String getMqttUsername() {
		return mqttUsernameParam.getData();
	}

	public void setMqttPassword(String value) {
		mqttPasswordParam.setValue(value);
	}
	
	public String getMqttPassword() {
		return mqttPasswordParam.getData();
	}
	
	public void setMqttTopic(String value) {
		mqttTopicParam.setValue(value);
	}
	
	public String getMqttTopic() {
		return mqttTopicParam.getData();
	}
	
	/**
	 * MQTT QoS is limited to 0, 1 or 2.
	 */
	public void setMqttQoS(int num) {
		if (num < 0 || num > 2) {
			throw new IllegalArgumentException("mqtt QoS to set is invalid");
		} else {
			mqttQoSParam.setValue(String.valueOf(num));
		}
	}
	
	/**
	 * Parse failures, null included, are rethrown as IllegalArgumentException; a parsed value then
	 * passes the 0 to 2 range check, so "1" is stored while "3" throws.
	 */
	public void setMqttQoS(String valueStr) {
		int value = 0;
		try {
			value = Integer.parseInt(valueStr);
		} catch (Exception e) {
			throw new IllegalArgumentException("mqtt QoS value is not integer");
		}
		setMqttQoS(value);
	}
	
	public Integer getMqttQoS() {
		// The setters and the default store only integer text, so parsing succeeds for values set
		// through this class.
		return Integer.parseInt(mqttQoSParam.getData());
	}
	
	public void setMqttClientId(String value) {
		// Empty ids are rejected here, so leaving the empty default is the way to get a generated
		// id.
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("mqtt client id to set is null");
		} else {
			mqttClientIdParam.setValue(value);
		}
	}
	
	public String getMqttClientId() {
		return mqttClientIdParam.getData();
	}
	
	public void setThreadNum(int value) {
		// Valid range is 1 to maxThreadNum inclusive; zero and negative values throw.
		if (value <= 0 || value > maxThreadNum) {
			throw new IllegalArgumentException("handler thread number to set is invalid");
		} else {
			threadNumParam.setValue(String.valueOf(value));
		}
	}
	
	public void setThreadNum(String valueStr) {
		int value = 0;
		try {
			value = Integer.parseInt(valueStr);
		} catch (Exception e) {
			throw new IllegalArgumentException("handler thread number is not integer");
		}
		
		setThreadNum(value);
	}
	
	public Integer getThreadNum() {
		return Integer.parseInt(threadNumParam.getData());
	}
	
	public void setDataNodeName(String name) {
		dataNodeNameParam.setValue(name);
	}
	
	public String getDataNodeName() {
		return dataNodeNameParam.getData();
	}
	
	public void setDSAQoS(int num) {
		// DSA QoS allows 0 to 3, one level more than MQTT QoS.
		if (num < 0 || num > 3) {
			throw new IllegalArgumentException("DSA node QoS to set is invalid");
		} else {
			dsaQoSParam.setValue(String.valueOf(num));
		}
	}
	
	public void setDSAQoS(String valueStr) {
		int value = 0;
		try {
			value = Integer.parseInt(valueStr);
		} catch (Exception e) {
			throw new IllegalArgumentException("DSA node QoS value is not integer");
		}
		setDSAQoS(value);
	}
	
	public Integer getDSAQoS() {
		return Integer.parseInt(dsaQoSParam.getData());
	}
	
	/**
	 * Builds a new MqttConfig on every call, reading each value at call time.
	 */
	public MqttConfig getMqttConfig() {
		MqttConfig config = new MqttConfig();
		
		config.setName(getName());
		config.setBrokerUrl(getMqttBroker());
		config.setUsername(getMqttUsername());
		config.setPassword(getMqttPassword());
		config.setTopic(getMqttTopic());
		config.setQos(getMqttQoS());
		
		String clientId = getMqttClientId();
		// With no client id set, each call produces a new id of the form name-uuid, so two calls
		// give different ids.
		if (clientId == null || clientId.isEmpty()) {
			clientId = String.format("%s-%s", getName(), UUID.randomUUID().toString());
		}
		config.setClientId(clientId);
		
		return config;
	}
	
}
