/*
 * Turns each published value, a JSON sensor reading in text form, into a three-level node tree and
 * builds it beside the data node. The tree runs from sensor type to sensor id to a fixed "Values"
 * node, whose children are the entries of the reading's dataArray. The constructor passes its
 * queue, thread count and nodes straight to StringDsaPublisher.
 */
package com.cisco.dslink.panduit;

import com.cisco.dslink.module.StringDsaPublisher;
import com.cisco.dslink.node.DSLinkNode;
import com.cisco.dslink.node.DSLinkNodeBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.json.JSONArray;
import org.json.JSONObject;

public class PanduitDsaPublisher<T>
    extends StringDsaPublisher<T>
{

    public PanduitDsaPublisher(final String name, final BlockingQueue<T> queue, final int threadNum,
    		Node statusNode, Node dataNode)
    {
        super(name, queue, threadNum, statusNode, dataNode);
    }

	@Override
	protected void buildNodeImpl(final Value value)
	{
        // getString and getJSONArray below throw JSONException when sensorType, sensorId or
        // dataArray is absent or of the wrong type, so a malformed reading stops before any node
        // is built.
        JSONObject jsonRoot = new JSONObject(value.toString());

        DSLinkNode sensorNodeType = new DSLinkNode();
        sensorNodeType.setName(jsonRoot.getString("sensorType"));

        DSLinkNode sensorNodeSensor = new DSLinkNode();
        sensorNodeSensor.setName(jsonRoot.getString("sensorId"));
        sensorNodeSensor.setRawData(value.toString());
        
        // Every other top-level key becomes a sensor attribute in text form, dataArray and
        // sampleTime included. The skip test ignores case, so a "SensorType" key is dropped too.
        Map<String, String> attrs = new HashMap<String,String>();
        Set<String> keysRoot = jsonRoot.keySet();
        Iterator<String> iteratorAttr = keysRoot.iterator();
        while (iteratorAttr.hasNext()) {
            String key = iteratorAttr.next();
            if (key.equalsIgnoreCase("sensorType") ||
            	key.equalsIgnoreCase("sensorId")) {
            	continue;
            }
            attrs.put(key, jsonRoot.get(key).toString());
		}
        sensorNodeSensor.setAttributes(attrs);
        
        DSLinkNode sensorNodeValues = new DSLinkNode();
        sensorNodeValues.setName("Values");

        List<DSLinkNode> values = new ArrayList<DSLinkNode>();
        JSONArray dataArray = jsonRoot.getJSONArray("dataArray");
        for (int i = 0; i < dataArray.length(); i++) {
	        JSONObject jsonParam = dataArray.getJSONObject(i);

    		DSLinkNode nodeParam = new DSLinkNode();
    		nodeParam.setName(jsonParam.getString("name"));
	        
	        Map<String, String> paramAttr = new HashMap<String,String>();
    		Set<String> keys = jsonParam.keySet();
    		Iterator<String> iteratorParam = keys.iterator();
            while (iteratorParam.hasNext()) {
                String key = iteratorParam.next();
	            if (key.equalsIgnoreCase("name")) {
	            	continue;
	            }
	            
	            paramAttr.put(key, jsonParam.get(key).toString());
			}
            
            nodeParam.setAttributes(paramAttr);
            // Each value node also gets the reading's root-level sampleTime, so that key must
            // exist or get throws JSONException.
            nodeParam.addAttribute("sampleTime",
        		jsonRoot.get("sampleTime").toString());
            
            values.add(nodeParam);
        }
        
        sensorNodeValues.setChildren(values);
        
        sensorNodeSensor.setChild(sensorNodeValues);
        
        sensorNodeType.setChild(sensorNodeSensor);

	    // The tree is built under the data node's parent, so the type node sits alongside the data
	    // node rather than inside it.
	    DSLinkNodeBuilder.buildNodes(getDataNode().getParent(), sensorNodeType);
	}
}
