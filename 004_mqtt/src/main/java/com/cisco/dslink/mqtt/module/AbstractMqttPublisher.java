/*
 * Sends DSLink output data to an MQTT broker: a subclass turns each queued item into MqttMessage
 * objects, and publishImpl sends each one with the configured QoS and no retain flag. A single
 * MqttPublisher client is built in the constructor with a callback, and the init, start and close
 * hooks drive it through init, connect and close. After each of these steps, and when the
 * connection is lost or restored, the client's status name is written to the status node if there
 * is one.
 */
package com.cisco.dslink.mqtt.module;

import com.cisco.dslink.module.AbstractDSLinkOutModule;
import com.cisco.mqtt.client.MqttCallBack;
import com.cisco.mqtt.client.MqttConfig;
import com.cisco.mqtt.client.MqttPublisher;

import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

public abstract class AbstractMqttPublisher<T> extends AbstractDSLinkOutModule<T, MqttMessage>
{
	/**
	 * Passed as the retain flag on every publish, so the broker keeps no last message to hand to
	 * later subscribers.
	 */
	static final boolean NO_RETAIN = false;
	
	private MqttPublisher publisher;
	private MqttConfig config;
	
	public AbstractMqttPublisher(
			String name, BlockingQueue<T> queue, int threadNum,
			Node statusNode,
			MqttConfig config)
	{
		super(name, queue, threadNum, statusNode);
		this.config = config;
		// createMqttCallBack runs here, inside the superclass constructor call chain of any
		// subclass, so an override must not rely on the subclass's own fields being set yet.
		this.publisher = new MqttPublisher(config, createMqttCallBack());
	}
	
	protected void initImpl() throws Exception
	{
		try
		{
			getMqttClient().init();
		}
		finally
		{
			// Refreshed in finally so the status node shows the client state even when init
			// throws.
			updateStatus();
		}
	}

	protected void startImpl() throws Exception
	{
		try
		{
			getMqttClient().connect();
		}
		finally
		{
			updateStatus();
		}
	}

	/**
	 * Leaves the connection open; only closeImpl closes the client.
	 */
	protected void stopImpl()
	{
	}
	
	public void closeImpl()
	{
		try
		{
			getMqttClient().close();
		}
		finally
		{
			updateStatus();
		}
	}
	
	@Override
	protected void publishImpl(MqttMessage mqttMsg) throws Exception 
	{
		// While disconnected the message is not published; after a pause of the reconnect
		// interval, the exception hands it back to the queue, to go out once the client has
		// reconnected.
		if (getMqttClient().isConnected())
		{
			getMqttClient().publish(mqttMsg.getTopic(),
					mqttMsg.get(), getConfig().getQos(), NO_RETAIN);
			
			getLogger().info(String.format("'%s' published message to mqtt broker '%s' topic '%s': %s",
					getName(), getConfig().getBrokerUrl(), mqttMsg.getTopic(), mqttMsg.get()));
		}
		else
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag that catching cleared; the exception below is still
				// thrown.
				Thread.currentThread().interrupt();
			}
			throw new Exception(String.format("'%s' not connected to mqtt broker '%s'",
					getName(), getConfig().getBrokerUrl()));
		}
	}
	
	protected MqttConfig getConfig()
	{
		return this.config;
	}
	
	protected MqttPublisher getMqttClient()
	{
		return this.publisher;
	}
	
	/**
	 * Does nothing without a status node, so a module built with a null node reports no status.
	 */
	protected void updateStatus()
	{
		if (getStatusNode() != null)
		{
			Value status = new Value(getMqttClient().getStatus().getName());
			setStatus(status);
		}
	}
	
	protected MqttCallBack createMqttCallBack()
	{
		return new MqttCallBack()
			{
				public void onMessageArrived(
						String recvTopic, String message)
				{
				}

				// Lost and restored connections only refresh the status node.
				public void onConnectionLost(Throwable cause)
				{
					updateStatus();
				}

				public void onReconnected()
				{
					updateStatus();
				}
			};
	}
}
