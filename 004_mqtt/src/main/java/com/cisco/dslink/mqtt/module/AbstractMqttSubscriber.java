/*
 * Feeds messages from an MQTT broker into a DSLink input module. The client's callback wraps each
 * non-empty payload through preProcess into an MqttMessage and puts it on the in-queue for the
 * module to process. The init, start, stop and close hooks drive the single MqttSubscriber client
 * through init, connect with subscribe, unsubscribe and close, refreshing the status node after
 * each step and whenever the connection is lost or restored.
 */
package com.cisco.dslink.mqtt.module;

import com.cisco.dslink.module.AbstractDSLinkInModule;
import com.cisco.mqtt.client.MqttCallBack;
import com.cisco.mqtt.client.MqttConfig;
import com.cisco.mqtt.client.MqttSubscriber;

import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

public abstract class AbstractMqttSubscriber<T> extends AbstractDSLinkInModule<MqttMessage, T>
{
	private MqttConfig config;
	private MqttSubscriber subscriber;
	
	public AbstractMqttSubscriber(
			String name, BlockingQueue<T> dataQueue, int threadNum,
			Node statusNode,
			MqttConfig config)
	{
		super(name, dataQueue, threadNum, statusNode);
		this.config = config;
		// createMqttCallBack runs while the superclass constructor chain is still running for a
		// subclass, so an override must not use subclass fields.
		this.subscriber = new MqttSubscriber(config, createMqttCallBack());
	}
	
	protected void initImpl() throws Exception
	{
		try
		{
			getMqttClient().init();
		}
		finally
		{
			updateStatus();
		}
	}

	protected void startImpl() throws Exception
	{
		try
		{
			getMqttClient().connect();
			// If connect throws, subscribe is skipped, but the finally block still refreshes the
			// status.
			getMqttClient().subscribe();
		}
		finally
		{
			updateStatus();
		}
	}
	
	protected void stopImpl()
	{
		try
		{
			// An unsubscribe failure is logged with broker and topic and not rethrown.
			getMqttClient().unsubscribe();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			getLogger().error(String.format("'%s' unsubscribe from '%s' topic '%s': %s",
					getName(), getConfig().getBrokerUrl(), getConfig().getTopic(), e.getMessage()));
		}
		finally
		{
			updateStatus();
		}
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
	
	protected MqttCallBack createMqttCallBack()
	{
		return new MqttCallBack()
			{
				public void onMessageArrived(
						String recvTopic, String message)
				{
					// Null or empty payloads are dropped without logging or counting.
					if (message != null && !message.isEmpty())
					{
						getLogger().info(String.format("'%s' receive message from '%s' topic '%s': %s",
								getName(), getConfig().getBrokerUrl(), recvTopic, message));
						
						MqttMessage data = null;
						try
						{
							// If preProcess throws, data stays null and the message is dropped
							// after the error is logged.
							data = preProcess(recvTopic, message);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							
							getLogger().error(String.format("'%s' pre-process message from '%s' topic '%s': %s, %s",
									getName(), getConfig().getBrokerUrl(), recvTopic, e.getMessage(), message));
						}
						
						if (data != null)
						{
							try
							{
								getInQueue().put(data);
								
								// Counted only after put returns, so a message lost to an
								// interrupted put is not counted.
								incrInCount();
							}
							catch (InterruptedException e)
							{
								// Re-sets the interrupt flag for the callback's caller; the
								// message is not retried.
								Thread.currentThread().interrupt();
							}
						}
					}
				}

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
	
	/**
	 * The default stamps the message with the current time and tags it with the configured broker
	 * URL and the received topic.
	 */
	protected MqttMessage preProcess(String recvTopic, String message) throws Exception
	{
		/*
		 * Derived classes can override this to validate the message content.
		 * Throwing an exception for an invalid message causes it to be logged and dropped.
		*/
		
		return new MqttMessage(getConfig().getBrokerUrl(), recvTopic, message);
	}
	
	protected MqttConfig getConfig()
	{
		return this.config;
	}
	
	protected MqttSubscriber getMqttClient()
	{
		return this.subscriber;
	}
	
	protected void updateStatus()
	{
		if (getStatusNode() != null)
		{
			Value status = new Value(getMqttClient().getStatus().getName());
			setStatus(status);
		}
	}
}
