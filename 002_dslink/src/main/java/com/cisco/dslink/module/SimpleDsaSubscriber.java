package com.cisco.dslink.module;

import com.cisco.dslink.requester.RequesterImplConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * DSLink module, which works as a subscriber of DSA. It 
 * packages DSA data to module data {@link DSLinkNodeValue}.
 * 
 * Extended from AbstractDsaSubscriber<T>, it saves the subscribed Values 
 * into output queue as Value objects.
 *
 */
public class SimpleDsaSubscriber extends AbstractDsaSubscriber<Value> {
	private static final Logger logger = LogManager.getLogger(SimpleDsaSubscriber.class);

	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        output queue
	 * @param threadNum    number of threads for data processing
	 * @param statusNode   node for status in module link DSA server
	 * @param link         DSA link which is the owner of module
	 * @param config       configuration of subscriber, such as QoS and path to DSA node which is subscribed
	 * @param dataNode     DSA node of data which is subscribed
	 */
	public SimpleDsaSubscriber(String name, BlockingQueue<Value> queue, int threadNum, Node statusNode, 
									DSLink link, RequesterImplConfig config, Node dataNode) {
		super(name, queue, threadNum, statusNode, link, config, dataNode);
	}
	

	//////////////////////////////////////////////////////////////////////////////////
	// override methods
	//////////////////////////////////////////////////////////////////////////////////

	@Override
	protected List<Value> processImpl(DSLinkNodeValue data) {
		List<Value> array = new ArrayList<Value>();
		// Passes the value on unchanged; the path and timestamp are not forwarded downstream.
		array.add(data.get());
		
		return array;
	}

	@Override
	protected Logger getLogger() {
		return logger;
	}
	
}
