package com.cisco.dslink.module;

import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.dsa.iot.dslink.node.Node;

/**
 * DSLink module as a consumer which gets data from output queue of upper-stream module, 
 * processes it, and passes processed data to down-stream targets.
 * 
 * The class runs worker thread(s) which consume data from the queue. Processing is customized
 * by implementing {@link processImpl} and {@link publishImpl}, and errors are handled by 
 * {@link errorHandler}.
 *
 * @param <T> input data type from input BlockingQueue and its processing
 * @param <D> data type to be sent to data collector 
 */
public abstract class AbstractDSLinkOutModule<T, D> extends AbstractDSLinkModule<T> {
	
	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        input queue
	 * @param threadNum    number of threads for data processing
	 * @param statusNode   node for status in module link DSA server
	 */
	public AbstractDSLinkOutModule(String name, BlockingQueue<T> queue, int threadNum, Node statusNode) {
		super(name, queue, threadNum, statusNode);
	}
	

	//////////////////////////////////////////////////////////////////////////////////
	// abstract methods
	//////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * process one entry of input data. It will be called when some data appears in 
	 * input BlockingQueue.
	 * 
	 * each returned entry is published by {@link publishImpl}.
	 * 
	 * by default, base class takes care of error handling by delegating to {@link errorHandler}.
	 * 
	 * @param data   the data which is generated upstream
	 */
	protected abstract List<D> processImpl(T data) throws Exception;


	/**
	 * publish one entry of processed data
	 * 
	 * @param data    an entry of data 
	 */
	protected abstract void publishImpl(D data) throws Exception;
	
	/**
	 * build DSA nodes with one entry of processed data for DSA user to view outstanding results.
	 * 
	 * by default it does nothing
	 * 
	 * @param data    an entry of data 
	 */
	protected void buildNodeImpl(D data) throws Exception {
		// base class does nothing
	}
		
	
	////////////////////////////////////////////////////////////////////////////////////////
	// private and protected methods
	////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * create a worker thread for data processing
	 */
	@Override
	protected Runnable createJob() {
		return new Runnable() {
			@Override
			public void run() {
				boolean isRunning = true;
				while (isRunning) {
					T data = null;
					try {
						// Blocks until upstream delivers data; every entry taken is counted,
						// including ones later dropped.
						data = getQueue().take();
						incrInCount();
					} catch (InterruptedException e) {
						// Interruption is the only way the worker loop ends.
						isRunning = false;
						// Restores the interrupt flag that take() cleared.
						Thread.currentThread().interrupt();
					}
		
					// data stays null only after an interrupt.
					if (data != null) {
						// process and publish
						process(data);
					}
				}
			}
		};
	}
	
	/**
	 * process one entry of input data. 
	 * 
	 * delegate to {@link processImpl}. Error and exceptions are handled in {@link errorHandler}
	 * 
	 * @param data
	 */
	protected void process(T data) {
		try {
			List<D> array = this.processImpl(data);
			// A null or empty result publishes nothing and leaves outCount unchanged.
			if (array != null && !array.isEmpty()) {
				for (D item : array) {
					// Published before the node is built; if publishing throws, the whole input
					// goes to errorHandler, re-publishing items already sent.
					this.publishImpl(item);
					this.buildNodeImpl(item);
					this.incrOutCount();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();			
			this.getLogger().error(String.format("'%s' invalid data: %s, %s", this.getName(), e.getMessage(), data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			this.getLogger().error(String.format("'%s' failed to process data: %s, %s",
												this.getName(), e.getMessage(), data.toString()));

			try {
				// Retried endlessly if processing keeps failing.
				this.errorHandler(data);
			} catch (Exception ee) {
				if (ee instanceof InterruptedException) {
					// keeps the stop signal that put cleared, so the worker loop still ends
					Thread.currentThread().interrupt();
				}
				ee.printStackTrace();
				this.getLogger().error(String.format("'%s' failure handler: %s", this.getName(), ee.getMessage()));
			}
		}
	}

	
	/**
	 * failure handler which is called on failure of {@link processImpl}.
	 * we put data back to the end of data queue and process it again later.
	 * 
	 * @param data
	 * @throws Exception 
	 */
	protected void errorHandler(T data) throws Exception {
		// Goes back to the shared input queue, so it is taken again and inCount counts it a second
		// time. Blocks while a bounded queue is full.
		this.getQueue().put(data);
	}	
}
