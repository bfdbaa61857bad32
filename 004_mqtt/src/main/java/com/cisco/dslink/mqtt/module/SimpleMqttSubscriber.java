/*
 * Turns each received MQTT message into one DSLink Value that holds the payload string, logging to
 * this class's own logger.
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

public class SimpleMqttSubscriber extends AbstractMqttSubscriber<Value>
{
	private static final Logger logger = LogManager.getLogger(SimpleMqttSubscriber.class);
	
	public SimpleMqttSubscriber(String name, BlockingQueue<Value> dataQueue, int threadNum,
			Node statusNode,
			MqttConfig config)
	{
		super(name, dataQueue, threadNum, statusNode, config);
	}
	
	@Override
	protected List<Value> processImpl(MqttMessage data)
	{
		List<Value> array = new ArrayList<Value>();
		// The payload is wrapped without parsing, so numeric text such as "42" stays a string
		// Value.
		array.add(new Value(data.get()));
		return array;
	}

	@Override
	protected Logger getLogger()
	{
		return logger;
	}
}
