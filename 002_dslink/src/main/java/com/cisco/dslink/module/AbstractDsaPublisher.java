package com.cisco.dslink.module;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * DSLink module as an out module which is connected to a DSA node
 *
 * @param <T> type of value which to be published
 */
public abstract class AbstractDsaPublisher<T> extends AbstractDSLinkOutModule<T, Value> {
	// DSA data node
	private Node dataNode;

	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        input queue
	 * @param threadNum    number of threads for data processing
	 * @param statusNode   node for status in module link DSA server
	 * @param dataNode     DSA node of data which is published
	 */
	public AbstractDsaPublisher(String name, BlockingQueue<T> queue, int threadNum, Node statusNode, Node dataNode) {
		super(name, queue, threadNum, statusNode);
		this.dataNode = dataNode;
	}
	

	//////////////////////////////////////////////////////////////////////////////////
	// override methods
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * generate an array of DSA values which are to be set to the DSA data node.
	 * 
	 * @param data    one entry of data
	 * @return the array of DSA values which have been generated 
	 */
	@Override
	protected abstract List<Value> processImpl(T data);


	/**
	 * do nothing by default
	 */
	@Override
	protected void buildNodeImpl(Value data) {
		// by default it does nothing
	}


	/**
	 * set DSA node data
	 */
	@Override
	protected void publishImpl(Value data) throws Exception {
        // A failed set is only logged; no exception is raised, so no retry happens and outCount
        // still increases. The node holds the value only if the set took it.
        this.getDataNode().setValue(data);
        boolean valueSetOK = this.getDataNode().getValue() == data;

        this.getLogger().info(String.format("[%s] '%s' published message to DSA node '%s': %s", 
        							valueSetOK ? "Set OK" : "Set Failed", this.getName(), this.getDataNode().getPath(), data.toString()));
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////
	// private and protected methods
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * return DSA node which is to be updated
	 * 
	 * @return
	 */
	protected Node getDataNode() {
		return this.dataNode;
	}

}
