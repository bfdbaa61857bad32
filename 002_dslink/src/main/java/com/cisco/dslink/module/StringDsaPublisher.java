package com.cisco.dslink.module;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * DSLink module as an out module which is connected to a DSA node
 *
 * extended from AbstractDsaPublisher, it sets upstream data to the DSA node as String 
 * values.
 *
 */

public class StringDsaPublisher<T> extends AbstractDsaPublisher<T> {
	private static final Logger logger = LogManager.getLogger(StringDsaPublisher.class);

	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        input queue
	 * @param threadNum    number of threads for data processing
	 * @param statusNode   node for status in module link DSA server
	 * @param dataNode     DSA node of data which is published
	 */
	public StringDsaPublisher(String name, BlockingQueue<T> queue, int threadNum, Node statusNode, Node dataNode) {
		super(name, queue, threadNum, statusNode, dataNode);
	}
	

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implement {@link IDSLinkModule}
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected Logger getLogger() {
		return logger;
	}

	
	/**
	 * convert data to a String value
	 */
	@Override
	protected List<Value> processImpl(T data) {
		List<Value> array = new ArrayList<Value>();

		// Relies on toString, so a null entry throws NullPointerException and is requeued by
		// errorHandler.
		array.add(new Value(data.toString()));
		
		return array;
	}


	/**
	 * no implementation is needed
	 */
	@Override
	protected void initImpl() throws Exception {
		// no implementation is needed
	}

	/**
	 * no implementation is needed
	 */
	@Override
	protected void startImpl() throws Exception {
		// no implementation is needed
	}

	/**
	 * no implementation is needed
	 */
	@Override
	protected void stopImpl() {
		// no implementation is needed
	}

	/**
	 * close resources. nothing is needed
	 */
	@Override
	protected void closeImpl() {
		// no implementation is needed
	}

}
