package com.cisco.dslink.module;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;
import org.dsa.iot.dslink.node.value.ValueType;

/**
 * DSLink module as an out module which is connected to a DSA node.
 * 
 * Extended from AbstractDsaPublisher, it publishes Value objects of the assigned
 * value type from upstream modules to DSA nodes.
 *
 */
public class SimpleDsaPublisher extends AbstractDsaPublisher<Value> {
	private static final Logger logger = LogManager.getLogger(SimpleDsaPublisher.class);

	// data value type which is assigned
	private ValueType valueType;
	
	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        input queue
	 * @param valueType    required value type of published data
	 * @param threadNum    number of threads for data processing
	 * @param statusNode   node for status in module link DSA server
	 * @param dataNode     DSA node of data which is published
	 */
	public SimpleDsaPublisher(String name, BlockingQueue<Value> queue, ValueType valueType, int threadNum, Node statusNode, Node dataNode) {
		super(name, queue, threadNum, statusNode, dataNode);
		this.valueType = valueType;
	}
	

	///////////////////////////////////////////////////////////////////////////////////////////////
	// implement {@link IDSLinkModule}
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected Logger getLogger() {
		return logger;
	}

	
	/**
	 * pass the value on if it has the assigned value type
	 */
	@Override
	protected List<Value> processImpl(Value data) {
		List<Value> array = new ArrayList<Value>();
		
		// Types must match exactly; a mismatch is thrown as IllegalArgumentException, so the value
		// is dropped, not retried.
		if (data.getType() == this.getValueType()) {
			array.add(data);
		} else {
			throw new IllegalArgumentException(
					String.format("unmatched value type: %s, required one: %s",
									data.getType(), this.getValueType()));
		}
		
		// Always exactly one element when no exception is thrown.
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

	
	//////////////////////////////////////////////////////////////////////////////////
	// private and protected methods
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * return data type for published values
	 * 
	 * @return
	 */
	protected ValueType getValueType() {
		return this.valueType;
	}
}
