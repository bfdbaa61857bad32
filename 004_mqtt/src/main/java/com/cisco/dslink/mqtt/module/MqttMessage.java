/*
 * Holds one MQTT payload with the broker URL and topic it belongs to and a millisecond timestamp,
 * as the data item passed between DSLink modules.
 */
package com.cisco.dslink.mqtt.module;

import com.cisco.dslink.module.IDSLinkModuleData;

public class MqttMessage implements IDSLinkModuleData
{
	private String broker;
	private String topic;
	private String message;
	private long timestamp;
	
	public MqttMessage(String broker, String topic, String message)
	{
		this(broker, topic, message, System.currentTimeMillis());
	}
	
	public MqttMessage(String broker, String topic, String message, long timestamp)
	{
		this.broker = broker;
		this.topic = topic;
		this.message = message;
		this.timestamp = timestamp;
	}

	public String getLabel()
	{
		// Broker "B" and topic "a/b" give the label "B/a/b".
		return String.format("%s/%s", broker, topic);
	}

	/**
	 * The label is always derived from broker and topic, so the argument is ignored.
	 */
	public void setLabel(String value)
	{
		// no op
	}

	@Override
	public Long getTimestamp()
	{
		return this.timestamp;
	}

	public void setTimestamp(Object timestamp)
	{
		// A Long is stored as is and a numeric String is parsed, so "1500" gives 1500; a
		// non-numeric string throws NumberFormatException, and any other type, null included,
		// throws IllegalArgumentException.
		if (timestamp instanceof Long)
		{
			this.timestamp = (Long)timestamp;
		}
		else if (timestamp instanceof String)
		{
			this.timestamp = Long.parseLong((String)timestamp);
		}
		else
		{
			throw new IllegalArgumentException("invalid timestamp value type");
		}
	}
	
	public String getBroker()
	{
		return broker;
	}
	
	public String getTopic()
	{
		return topic;
	}

	@Override
	public String get()
	{
		return this.message;
	}

	public void set(Object value)
	{
		// Null fails the instanceof test and throws like any non-String value.
		if (value instanceof String)
		{
			this.message = (String)value;
		}
		else
		{
			throw new IllegalArgumentException("invalid Mqtt message value type");
		}
	}
	
	@Override
	public String toString()
	{
		return this.message;
	}
}
