/*
 * Publishes each DSLink Value as one MQTT message on the configured topic of the configured
 * broker. Connection handling and sending come from the abstract publisher.
 */
package com.cisco.dslink.mqtt.module;

import com.cisco.mqtt.client.MqttConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

public class SimpleMqttPublisher extends AbstractMqttPublisher<Value>
{
	private static final Logger logger = LogManager.getLogger(SimpleMqttPublisher.class);
	
	public SimpleMqttPublisher(String name, BlockingQueue<Value> dataQueue, int threadNum,
			Node statusNode,
			MqttConfig config)
	{
		super(name, dataQueue, threadNum, statusNode, config);
	}
	
	@Override
	protected List<MqttMessage> processImpl(Value value) 
	{
		String message = null;
		// STRING values are sent as their raw text; other types use Value.toString, whose format
		// comes from the DSLink library.
		if (value.getType() == ValueType.STRING)
		{
			message = value.getString();
		}
		else
		{
			message = value.toString();
		}
		
		MqttMessage msg = new MqttMessage(getConfig().getBrokerUrl(), getConfig().getTopic(), message);

		// Returned as a list because processImpl may yield several messages per item; this one
		// yields exactly one.
		List<MqttMessage> array = new ArrayList<MqttMessage>();
		array.add(msg);
		return array;
	}

	@Override
	protected Logger getLogger()
	{
		return logger;
	}
}
