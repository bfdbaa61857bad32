/*
 * Takes iSocket data from the subscriber queue and turns it into DSA values and nodes. processImpl
 * forwards heartbeats into the publisher queue for the MQTT side and turns every other item into a
 * single string Value. buildNodeImpl parses that string as sensor JSON and builds a type, sensor,
 * "Values" and parameter tree beside the data node. Its lifecycle hooks are empty, so all of this
 * work runs through the AbstractDsaPublisher base class.
 */
package com.cisco.dslink.isocket;

import com.cisco.dslink.isocket.data.ISocketData;
import com.cisco.dslink.isocket.data.ISocketHeartBeatData;
import com.cisco.dslink.module.AbstractDsaPublisher;
import com.cisco.dslink.node.DSLinkNode;
import com.cisco.dslink.node.DSLinkNodeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.json.JSONArray;
import org.json.JSONObject;

public class ISocketDsaPublisher
	extends AbstractDsaPublisher<ISocketData> {
	private final static Logger LOGGER = LogManager.getLogger(ISocketDsaPublisher.class);
	
	private BlockingQueue<ISocketData> publisherQueue;

	public ISocketDsaPublisher(String name, BlockingQueue<ISocketData> queue, BlockingQueue<ISocketData> publisherQueue, 
			int threadNum, Node statusNode, Node dataNode) {
		super(name, queue, threadNum, statusNode, dataNode);
		
		this.publisherQueue = publisherQueue;
	}
	
	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Override
	protected List<Value> processImpl(ISocketData data) {
		List<Value> values = new ArrayList<>();
		
		if (data instanceof ISocketHeartBeatData) {
	    	// put heartbeat in publisher queue
			getLogger().info(String.format("'%s' received iSocket heartbeat data: %s",
		    	getName(), data.toString()));
			try {
				getPublisherQueue().put(data);
			} catch (InterruptedException e) {
				// On interrupt the heartbeat is logged and dropped.
				e.printStackTrace();
				getLogger().error(String.format("'%s' put iSocket heartbeat to mqtt output queue: %s, %s", 
					getName(), e.getMessage(), data.toString()));
			}
		} else {
			values.add(new Value(data.toString()));
		}

		return values;
	}
	
	@Override
	protected void initImpl()
		throws Exception {
	}
	
	@Override
	protected void startImpl()
		throws Exception {
	}
	
	@Override
	protected void stopImpl() {
	}
	
	@Override
	protected void closeImpl() {
	}

	protected BlockingQueue<ISocketData> getPublisherQueue() {
		return publisherQueue;
	}

	@Override
	protected void buildNodeImpl(Value value) {
		// Expects sensorType, sensorId and sampleTime on the root and a dataArray of objects that
		// each have a name; a missing key or any other JSON type makes the org.json getters throw.
		JSONObject jsonRoot = new JSONObject(value.toString());
		
		DSLinkNode sensorNodeType = new DSLinkNode();
		sensorNodeType.setName(jsonRoot.getString("sensorType"));
		
		DSLinkNode sensorNodeSensor = new DSLinkNode();
		sensorNodeSensor.setName(jsonRoot.getString("sensorId"));
		sensorNodeSensor.setRawData(value.toString());
		
		// attributes
		Map<String, String> attrs = new HashMap<>();
		
		Set<String> keysRoot = jsonRoot.keySet();
		Iterator<String> iteratorAttr = keysRoot.iterator();
		while(iteratorAttr.hasNext()) {
			String key = iteratorAttr.next();
			// The match ignores case, so "SensorType" and "SENSORID" are also left out of the
			// attributes.
			if (key.equalsIgnoreCase("sensorType") || key.equalsIgnoreCase("sensorId")) {
				continue;
			}
			
			// Nested objects and arrays are stored as their JSON text.
			attrs.put(key, jsonRoot.get(key).toString());
		}
		sensorNodeSensor.setAttributes(attrs);
		
		DSLinkNode sensorNodeValues = new DSLinkNode();
		sensorNodeValues.setName("Values");
		
		List<DSLinkNode> values = new ArrayList<>();
		JSONArray dataArray = jsonRoot.getJSONArray("dataArray");
		// For
		// {"sensorType":"temp","sensorId":"s1","sampleTime":5,"dataArray":[{"name":"t","v":1}]}
		// this builds temp > s1 > Values > t, with t holding the attributes v=1 and sampleTime=5.
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject jsonParam = dataArray.getJSONObject(i); 
			
			DSLinkNode nodeParam = new DSLinkNode();
			nodeParam.setName(jsonParam.getString("name"));
			
			Map<String, String> paramAttr = new HashMap<>();
			
			Set<String> keys = jsonParam.keySet();
			Iterator<String> iteratorParam = keys.iterator();
			while(iteratorParam.hasNext()) {
				String key = iteratorParam.next();
				if (key.equalsIgnoreCase("name")) {
					continue;
				}
				
				paramAttr.put(key, jsonParam.get(key).toString());
			}
			nodeParam.setAttributes(paramAttr);
			
			// add sample time
			nodeParam.addAttribute("sampleTime", jsonRoot.get("sampleTime").toString());
			
			values.add(nodeParam);
		}
		
		sensorNodeValues.setChildren(values);
		sensorNodeSensor.setChild(sensorNodeValues);
		sensorNodeType.setChild(sensorNodeSensor);
		
		// add to root node
		DSLinkNodeBuilder.buildNodes(getDataNode().getParent(), sensorNodeType);
	}
}
