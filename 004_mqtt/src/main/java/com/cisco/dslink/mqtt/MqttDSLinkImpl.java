/*
 * Pairs an MQTT component with a DSA component that share one queue of values. The subscriber type
 * pairs SimpleMqttSubscriber with SimpleDsaPublisher, and every other type, forwarder included,
 * pairs SimpleMqttPublisher with SimpleDsaSubscriber. initImpl creates the data node and each
 * component only once, startImpl and stopImpl act on whichever components exist, and closeImpl
 * releases them and clears the data node so that the next initImpl rebuilds everything.
 */
package com.cisco.dslink.mqtt;

import com.cisco.dslink.dual.DualDSLinkImpl;
import com.cisco.dslink.module.SimpleDsaPublisher;
import com.cisco.dslink.module.SimpleDsaSubscriber;
import com.cisco.dslink.mqtt.module.SimpleMqttPublisher;
import com.cisco.dslink.mqtt.module.SimpleMqttSubscriber;
import com.cisco.dslink.param.DSLinkParam;
import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.requester.RequesterImplConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

public class MqttDSLinkImpl extends DualDSLinkImpl {
	private static final Logger logger	= LogManager.getLogger(MqttDSLinkImpl.class);
	
	private MqttDSLinkParams params;
	/**
	 * Unbounded queue created once per instance and handed to both components; closeImpl does not
	 * replace it, so it persists across close and re-init.
	 */
	private BlockingQueue<Value> dataQueue;
	
	private SimpleMqttSubscriber mqttSubscriber;
	private SimpleMqttPublisher mqttPublisher;
	private SimpleDsaSubscriber dsaSubscriber;
	private SimpleDsaPublisher dsaPublisher;
	
	/**
	 * Value node named by the data node name; it is null until initImpl runs and again after
	 * closeImpl.
	 */
	private Node dataNode;
	
	
	public MqttDSLinkImpl(DSLink link, Node parentNode, String name, MqttDSLinkParams params) {
		super(link, parentNode, name, params);
		this.params = params;
		dataQueue = new LinkedBlockingQueue<>();
		
		mqttSubscriber = null;
		mqttPublisher = null;
		dsaSubscriber = null;
		dsaPublisher = null;
		dataNode = null;
	}

	@Override
	protected RequesterImplConfig createRequesterImplConfig() {
		RequesterImplConfig config = new RequesterImplConfig();
		config.setPath(getParams().getDataNodeName());
		config.setQos(getParams().getDSAQoS());
		return config;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}

	@Override
	protected MqttDSLinkParams getParams() {
		return params;
	}

	@Override
	protected void initImpl() throws Exception {
		// The null checks make repeated initImpl calls create nothing new once every piece exists.
		if (dataNode == null) {
			DSLinkParam dataNodeParam = new DSLinkStrParam(getParams().getDataNodeName());
			dataNode = createValueNode(getParentNode(), dataNodeParam);
		}
		// Any type other than SUBSCRIBER, FORWARDER included, takes the else branch.
		if (getParams().getType() == MqttDSLinkParams.MqttClientType.SUBSCRIBER) {
			if (mqttSubscriber == null) {
				mqttSubscriber = new SimpleMqttSubscriber(
										getParams().getName(),
										getDataQueue(),
										getParams().getThreadNum(),
										getStatusNode(),
										getParams().getMqttConfig());
				mqttSubscriber.init();
			}
			if (dsaPublisher == null) {
				dsaPublisher = new SimpleDsaPublisher(
										getParams().getName(),
										getDataQueue(),
										ValueType.STRING,
										1,
										null,
										dataNode);
				dsaPublisher.init();
			}
		} else {
			if (mqttPublisher == null) {
				mqttPublisher = new SimpleMqttPublisher(
										getParams().getName(),
										getDataQueue(),
										1,
										getStatusNode(),
										getParams().getMqttConfig());
				mqttPublisher.init();
			}
			if (dsaSubscriber == null) {
				// Uses the requester link from the base class together with a requester config
				// built from the current path and QoS.
				dsaSubscriber = new SimpleDsaSubscriber(
										getParams().getName(), 
										getDataQueue(), 
										getParams().getThreadNum(), 
										null, 
										getRequesterDSLink(), 
										createRequesterImplConfig(), 
										dataNode);
				dsaSubscriber.init();
			}
		}
	}

	@Override
	protected void startImpl() throws Exception {
		// Start order puts the DSA side first for the subscriber type and the MQTT side first
		// otherwise; stopImpl and closeImpl follow the same order.
		if (getParams().getType() == MqttDSLinkParams.MqttClientType.SUBSCRIBER) {
			if (dsaPublisher != null) {
				dsaPublisher.start();
			}
			if (mqttSubscriber != null) {
				mqttSubscriber.start();
			}
		} else {
			if (mqttPublisher != null) {
				mqttPublisher.start();
			}
			if (dsaSubscriber != null) {
				dsaSubscriber.start();
			}
		}
	}

	@Override
	protected void stopImpl() {
		// Stopping keeps the component references, so a later startImpl calls start on the same
		// objects; only closeImpl drops them.
		if (getParams().getType() == MqttDSLinkParams.MqttClientType.SUBSCRIBER) {
			if (dsaPublisher != null) {
				dsaPublisher.stop();
			}
			if (mqttSubscriber != null) {
				mqttSubscriber.stop();
			}
		} else {
			if (mqttPublisher != null) {
				mqttPublisher.stop();
			}
			if (dsaSubscriber != null) {
				dsaSubscriber.stop();
			}
		}
	}

	@Override
	protected void closeImpl() {
		// Only the pair matching the current type is closed, so the type must be the same as when
		// initImpl ran.
		if (getParams().getType() == MqttDSLinkParams.MqttClientType.SUBSCRIBER) {
			if (dsaPublisher != null) {
				dsaPublisher.close();
				dsaPublisher = null;
			}
			if (mqttSubscriber != null) {
				mqttSubscriber.close();
				mqttSubscriber = null;
			}
		} else {
			if (mqttPublisher != null) {
				mqttPublisher.close();
				mqttPublisher = null;
			}
			if (dsaSubscriber != null) {
				dsaSubscriber.close();
				dsaSubscriber = null;
			}
		}
		// Clearing the reference makes the next initImpl create the data node again.
		dataNode = null;
	}

	protected BlockingQueue<Value> getDataQueue() {
		return dataQueue;
	}

	protected Node getDataNode() {
		return dataNode;
	}

}
