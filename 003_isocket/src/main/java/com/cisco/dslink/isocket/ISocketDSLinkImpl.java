/*
 * One running iSocket link instance, which bridges MQTT and the DSA node tree. At init it creates
 * a "data" value node and a "control" action node under its parent node, then builds three workers
 * around two queues. The MQTT subscriber and the DSA publisher share the subscriber queue. The DSA
 * publisher forwards heartbeats, and the control action forwards commands, into the publisher
 * queue, which the MQTT publisher is given. Start, stop and close pass to the workers in a fixed
 * order, and close followed by init builds fresh nodes and workers.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.isocket.data.ISocketActCmdData;
import com.cisco.dslink.isocket.data.ISocketConstants;
import com.cisco.dslink.isocket.data.ISocketData;
import com.cisco.dslink.param.DSLinkParam;
import com.cisco.dslink.param.DSLinkParams;
import com.cisco.dslink.param.DSLinkStrParam;
import com.cisco.dslink.responder.ResponderActionHandler;
import com.cisco.dslink.responder.ResponderImpl;
import com.cisco.mqtt.client.MqttConfig;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.actions.ActionResult;
import org.dsa.iot.dslink.node.value.Value;

public class ISocketDSLinkImpl
	extends ResponderImpl {
	private final static Logger LOGGER = LogManager.getLogger(ISocketDSLinkImpl.class);
	
	private static final String defaultDataNodeName = "data";
	private static final String defaultControlNodeName = "control";
	
	// Attributes
	private ISocketDSLinkParams params;
	
	private Node dataNode;
	private Node controlNode;
	
	/**
	 * Unbounded queues, so put never waits for space and memory is the only limit on backlog.
	 */
	private BlockingQueue<ISocketData> subscriberQueue;
	private BlockingQueue<ISocketData> publisherQueue;
	private ISocketMqttSubscriber mqttSubscriber;
	private ISocketMqttPublisher mqttPublisher;
	private ISocketDsaPublisher dsaPublisher;

	public ISocketDSLinkImpl(Node parentNode, String name, ISocketDSLinkParams params) {
		super(parentNode, name, params);
		
		this.params = params;
		
		subscriberQueue = new LinkedBlockingQueue<>();
		publisherQueue = new LinkedBlockingQueue<>();
		
		dataNode = null;
		controlNode = null;
		mqttSubscriber = null;
		mqttPublisher = null;
		dsaPublisher = null;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	@Override
	protected ISocketDSLinkParams getParams() {
		return params;
	}

	@Override
	protected void initImpl() 
		throws Exception {
		// Empties both queues and drops the node references, so a repeated init builds the nodes
		// again rather than reusing old ones.
		clear();
		
		initDataNode();
		initControlAction();
		
		// Must run after initDataNode, because initInterfaces reads the data node's parent for the
		// password and hands the data node to the DSA publisher.
		initInterfaces();
	}
	
	@Override
	protected void startImpl() 
		throws Exception {
		startInterfaces();
	}
	
	@Override
	protected void stopImpl() {
		stopInterfaces();
	}
	
	@Override
	protected void closeImpl() {
		closeInterfaces();
		clear();
	}
	
	protected void initDataNode() 
		throws Exception {
		// Guards against a second node when init runs again without a clear.
		if (dataNode == null) {
			DSLinkParam param = new DSLinkStrParam(getDataNodeName());
			dataNode = createValueNode(getParentNode(), param);
		}
	}
	
	protected void initControlAction() 
		throws Exception {
		if (controlNode == null) {
			DSLinkParams params = new DSLinkParams();
			params.append(new DSLinkStrParam(ISocketConstants.controllerIdParamName));
			params.append(new DSLinkStrParam(ISocketConstants.actValueParamName));
			controlNode = createActionNode(getParentNode(), getControlNodeName(), 
				params, createResponderActionHandler());
		}
	}
	
	protected ResponderActionHandler createResponderActionHandler() {
		// Turns each control invocation into an ISocketActCmdData holding the controller id and
		// action value, and queues it for the MQTT publisher.
		return new ResponderActionHandler() {
			@Override
			protected List<Value> handle(ActionResult result, DSLinkParams params) {
				String controllerId = params.getValue(ISocketConstants.controllerIdParamName).getString();
				String action = params.getValue(ISocketConstants.actValueParamName).getString();
				
				ISocketActCmdData data = new ISocketActCmdData();
				data.setControllerId(controllerId);
				data.setActValue(action);
				
				try {
			    	LOGGER.info(String.format("'%s' action '%s' is invoked: %s",
			    		ISocketDSLinkImpl.this.getName(), result.getNode().getName(), data.toString()));
					getPublisherQueue().put(data);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the calling thread can still see it; the
					// command is then not queued.
					Thread.currentThread().interrupt();
				}
				// The action returns no values to the invoker.
				return null;
			}
		};
	}
	
	protected void initInterfaces()
		throws Exception {
        // init DSA publisher
        if (dsaPublisher == null) {
        	// Reads from the subscriber queue and is handed the publisher queue so that it can
        	// forward heartbeats to MQTT.
        	dsaPublisher = new ISocketDsaPublisher(getName(), getSubscriberQueue(), 
                getPublisherQueue(), 1, null, getDataNode());
			dsaPublisher.init();
        }
        
        // update MQTT password
		String password = new String(dataNode.getParent().getPassword());
		getParams().setMqttPassword(password);
        
        // init MQTT subscriber
        if (mqttSubscriber == null) {
        	// getMqttConfig builds a new object on each call, so the suffix added here does not
        	// affect the publisher's config.
        	MqttConfig subscriberConfig = params.getMqttConfig();
        	// With no configured client id, each getMqttConfig call generates its own UUID, so the
        	// two ids can differ by more than the suffix, e.g. "gw-01-<uuid1>-subscriber" and
        	// "gw-01-<uuid2>-publisher".
        	subscriberConfig.setClientId(String.format("%s-subscriber", subscriberConfig.getClientId()));
        	
        	mqttSubscriber = new ISocketMqttSubscriber(getParams().getName(), getSubscriberQueue(), 
        			getParams().getThreadNum(), getStatusNode(), subscriberConfig);
        	mqttSubscriber.init();
        }
        
        // init MQTT publisher
        if (mqttPublisher == null) {
        	MqttConfig publisherConfig = params.getMqttConfig();
        	publisherConfig.setClientId(String.format("%s-publisher", publisherConfig.getClientId()));
        	
        	mqttPublisher = new ISocketMqttPublisher(getParams().getName(), getPublisherQueue(), 
        			1, null, publisherConfig);
        	mqttPublisher.init();
        }
	}
	
	protected void startInterfaces()
		throws Exception {
        // start DSA publisher
        if (dsaPublisher != null) {
        	dsaPublisher.start();
        }
        
        // start MQTT publisher
        if (mqttPublisher != null) {
        	mqttPublisher.start();
        }
        
        // start MQTT subscriber
        if (mqttSubscriber != null) {
        	mqttSubscriber.start();
        }
	}
	
	protected void stopInterfaces() {
        // stop MQTT subscriber
        if (mqttSubscriber != null) {
        	mqttSubscriber.stop();
        }
        
        // stop MQTT publisher
        if (mqttPublisher != null) {
        	mqttPublisher.stop();
        }
        
        // stop DSA publisher
        if (dsaPublisher != null) {
        	dsaPublisher.stop();
        }
	}
	
	protected void closeInterfaces() {
		if (mqttSubscriber != null) {
			mqttSubscriber.close();
			// Nulling each worker lets the next initInterfaces create a new one in place of the
			// closed one.
			mqttSubscriber = null;
		}
		
		if (mqttPublisher != null) {
			mqttPublisher.close();
			mqttPublisher = null;
		}
		
		if (dsaPublisher != null) {
			dsaPublisher.close();
			dsaPublisher = null;
		}
	}
	
	protected void clear() {
		getSubscriberQueue().clear();
		getPublisherQueue().clear();
		
		controlNode = null;
		dataNode = null;
	}

	public String getDataNodeName() {
		return defaultDataNodeName;
	}
	
	public String getControlNodeName() {
		return defaultControlNodeName;
	}
	
	protected Node getDataNode() {
		return dataNode;
	}

	protected BlockingQueue<ISocketData> getSubscriberQueue() {
		return subscriberQueue;
	}

	protected BlockingQueue<ISocketData> getPublisherQueue() {
		return publisherQueue;
	}
}
