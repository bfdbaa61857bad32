package com.cisco.dslink.module;

import com.cisco.dslink.requester.RequesterImpl;
import com.cisco.dslink.requester.RequesterImplConfig;
import com.cisco.dslink.requester.RequesterSubHandler;

import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.DSLink;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.SubscriptionValue;
import org.dsa.iot.dslink.node.value.Value;

/**
 * DSLink module, which works as a subscriber of DSA and input queue to next module, 
 * can be mounted as a DSA link sub-node 
 *
 * @param <T> type of process result of intermediate variable 
 */
public abstract class AbstractDsaSubscriber<T> extends AbstractDSLinkInModule<DSLinkNodeValue, T> {
	/**
	 * Used to subscribe and unsubscribe; must be connected before start is called.
	 */
	private DSLink link;
	
	// DSA data node
	private Node dataNode;

	/**
	 * RequesterImpl configuration
	 */
	private RequesterImplConfig config;
	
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
	public AbstractDsaSubscriber(String name, BlockingQueue<T> queue, int threadNum, Node statusNode, 
									DSLink link, RequesterImplConfig config, Node dataNode) {
		super(name, queue, threadNum, statusNode);
		this.link = link;
		this.config = config;
		this.dataNode = dataNode;
	}
	

	/////////////////////////////////////////////////////////////////////////////////////
	// implement {@link IDSLinkModule}
	/////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void initImpl() throws Exception {
		// no implementation is needed
	}

	
	/**
	 * Called after the workers start, so subscription events are consumed straight away.
	 */
	@Override
	protected void startImpl() throws Exception {
		// subscribe to DSA node
		RequesterImpl.subscribe(this.getDSLink(), this.getConfig().getPath(), 
									this.getConfig().getQos(), this.createRequesterSubHandler());
	}

	
	/**
	 * Unsubscribes with no handler argument.
	 */
	@Override
	protected void stopImpl() {
		// unsubscribe DSA node
		RequesterImpl.unsubscribe(this.getDSLink(), this.getConfig().getPath(), null);
	}

	/**
	 * no implementation is needed
	 */
	@Override
	protected void closeImpl() {
		// no implementation is needed
	}
		
	
	//////////////////////////////////////////////////////////////////////////////////
	// override methods
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * handler of DSA node subscription
	 * 
	 * @return handler
	 */
	protected RequesterSubHandler createRequesterSubHandler() {
		RequesterSubHandler handler = new RequesterSubHandler() {
			@Override
			protected void handle(SubscriptionValue event, String path, Value value) {
				// Events with a null path or value are ignored and not counted.
				if (path != null && value != null) {
					getLogger().info(String.format("'%s' subscriber recevied data from node %s: %s", 
											getName(), path, value.toString()));
					
					// pre-process data
					DSLinkNodeValue data = null;
					try { 
						// A failed pre-process leaves data null, which drops the event.
						data = preProcess(path, value);
					} catch (Exception e) {
						e.printStackTrace();
						getLogger().error(String.format("'%s' pre-process data from '%s': %s, %s", 
								getName(), path, e.getMessage(), value.toString()));						
					}
					
					// Null data, whether from an exception or returned by preProcess, drops the
					// event; the data node is then not updated either.
					if (data != null) {
						try {
							// put DSA data into queue for further processing
							getInQueue().put(data);
							// Counted here on the producer side, because the in-module worker does
							// not count what it takes.
							incrInCount();
						} catch (InterruptedException e) {
							// On interrupt the data is not counted, but the data node below is
							// still updated.
							Thread.currentThread().interrupt();
						}
	
						// update node data of subscriber
						if (getDataNode() != null) {
							// Mirrors the raw subscribed value, not the pre-processed one.
							getDataNode().setValue(value);
						}						
					}
				}				
			}
		};
		
		return handler;
	}
	

	/**
	 * pre-process subscribed data
	 * 
	 * by default, path and value are packaged as a {@link DSLinkNodeValue}
	 * 
	 * @param path
	 * @param value
	 * @return  DSLinkNodeValue object
	 */
	protected DSLinkNodeValue preProcess(String path, Value value)  throws Exception {
		// Timestamped on arrival; for example, an event handled at 1000 ms gets timestamp 1000.
		return new DSLinkNodeValue(path, value);
	}

	
	////////////////////////////////////////////////////////////////////////////////////////
	// private and protected methods
	////////////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * return subscriber configuration
	 * 
	 * @return
	 */
	protected RequesterImplConfig getConfig() {
		return this.config;
	}
	
	
	/**
	 * return DSA link owning the subscriber
	 * 
	 * {@link initImpl} is not implemented for sub-class, so the DSA link for subscriber is passed internally. 
	 * 
	 * @return
	 */
	protected DSLink getDSLink() {
		return this.link;
	}
	
	
	/**
	 * return DSA node of data
	 * 
	 * @return
	 */
	protected Node getDataNode() {
		return this.dataNode;
	}

}
