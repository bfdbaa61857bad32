/*
 * Holds an iSocket link's MQTT settings as named string parameters and turns them into an
 * MqttConfig. initParams registers each parameter with its default, and the typed setters validate
 * input before storing it as a string. QoS and thread count are held as strings and parsed back to
 * integers by their getters. getMqttConfig reads every getter and fills in a generated client id
 * when none is set.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.responder.ResponderImplParams;
import com.cisco.mqtt.client.MqttConfig;

import java.util.UUID;

public class ISocketDSLinkParams
	extends ResponderImplParams {
	private static final String mqttBrokerKey = "mqttBroker";
	private static final String mqttUsernameKey = "mqttUsername";
	private static final String mqttPasswordKey = "mqttPassword";
	private static final String mqttTopicKey = "mqttTopic";
	private static final String mqttQoSKey = "mqttQoS";
	private static final String mqttClientIdKey = "mqttClientId";
	private static final String threadNumKey = "threadNum";
	
	private static final String defaultName = "gw-01";
	private static final String defaultMqttBroker = "tcp://203.0.113.10:1883";
	private static final String defaultMqttUsername = "";
	private static final String defaultMqttPassword = "";
	private static final String defaultMqttTopic = "isockets/Device/#";
	private static final int defaultMqttQoS = 0;
	private static final int defaultThreadNum = 1;
	/**
	 * Evaluated once when the class loads; on a 4-processor machine the cap is 8.
	 */
	private static final int maxHandlerThreadNum = 2 * Runtime.getRuntime().availableProcessors();
	
	private DSLinkStrParam mqttBrokerParam;
	private DSLinkStrParam mqttUsernameParam;
	private DSLinkStrParam mqttPasswordParam;
	private DSLinkStrParam mqttTopicParam;
	private DSLinkStrParam mqttQoSParam;
	private DSLinkStrParam mqttClientIdParam;
	private DSLinkStrParam threadNumParam;
	
	public ISocketDSLinkParams() {
		super();
	}
	
	/**
	 * Creates all the parameter fields, so every getter and setter depends on this having run
	 * first.
	 */
	@Override
	protected void initParams() {
		mqttBrokerParam = new DSLinkStrParam(mqttBrokerKey);
		mqttBrokerParam.setDefaultValue(defaultMqttBroker);
		append(mqttBrokerParam);
		
		mqttUsernameParam = new DSLinkStrParam(mqttUsernameKey);
		mqttUsernameParam.setDefaultValue(defaultMqttUsername);
		mqttUsernameParam.setRequired(false);
		append(mqttUsernameParam);
		
		mqttPasswordParam = new DSLinkStrParam(mqttPasswordKey);
		mqttPasswordParam.setDefaultValue(defaultMqttPassword);
		mqttPasswordParam.setRequired(false);
		// The password is marked to have its value hidden.
		mqttPasswordParam.setHiddenValue(true);
		append(mqttPasswordParam);
		
		mqttTopicParam = new DSLinkStrParam(mqttTopicKey);
		mqttTopicParam.setDefaultValue(defaultMqttTopic);
		append(mqttTopicParam);
		
		mqttQoSParam = new DSLinkStrParam(mqttQoSKey);
		mqttQoSParam.setDefaultValue(String.valueOf(defaultMqttQoS));
		mqttQoSParam.setRequired(false);
		append(mqttQoSParam);
		
		mqttClientIdParam = new DSLinkStrParam(mqttClientIdKey);
		// An empty client id is the signal for getMqttConfig to generate one.
		mqttClientIdParam.setDefaultValue("");
		mqttClientIdParam.setRequired(false);
		append(mqttClientIdParam);
		
		threadNumParam = new DSLinkStrParam(threadNumKey);
		threadNumParam.setDefaultValue(String.valueOf(defaultThreadNum));
		threadNumParam.setRequired(false);
		append(threadNumParam);
	}
	
	@Override
	public String getPasswordKey() {
		return mqttPasswordKey;
	}
	
	/**
	 * Any generic password update is stored as the MQTT password.
	 */
	@Override
	public void setPassword(String pwd) {
		setMqttPassword(pwd);
	}
	
	@Override
	protected String getDefaultName() {
		return defaultName;
	}

	public void setMqttBroker(String value) {
		// Rejects both null and empty, although the message mentions only null.
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("mqtt broker to set is null");
		} else {
			mqttBrokerParam.setValue(value);
		}
	}
	
	public String getMqttBroker() {
		return mqttBrokerParam.getData();
	}
	
	/**
	 * Username and password are not checked, so null or empty values are stored as given.
	 */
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
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("mqtt topic to set is null");
		} else {
			mqttTopicParam.setValue(value);
		}
	}
	
	public String getMqttTopic() {
		return mqttTopicParam.getData();
	}
	
	public void setMqttQoS(int qos) {
		// Only 0, 1 and 2 are accepted; 3 or -1 throws.
		if (qos < 0 || qos > 2) {
			throw new IllegalArgumentException("mqtt QoS to set is invalid");
		} else {
			mqttQoSParam.setValue(String.valueOf(qos));
		}
	}
	
	/**
	 * "abc" or null fails to parse and throws; "3" parses and is then rejected by the range check.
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
		// Throws NumberFormatException if the stored text is not an integer.
		return Integer.parseInt(mqttQoSParam.getData());
	}
	
	public void setMqttClientId(String value) {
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
		// Zero, negatives and anything above the processor-based cap throw.
		if (value <= 0 || value > maxHandlerThreadNum) {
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

	/**
	 * Returns a new object on each call, so changing one result never alters another or these
	 * stored parameters.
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
		if (clientId == null || clientId.isEmpty()) {
			// For example, with the default name "gw-01" the id becomes "gw-01-" followed by a
			// random UUID, which differs on every call.
			clientId = String.format("%s-%s", getName(),
				UUID.randomUUID().toString());
		}
		config.setClientId(clientId);
		
		return config;
	}
}
