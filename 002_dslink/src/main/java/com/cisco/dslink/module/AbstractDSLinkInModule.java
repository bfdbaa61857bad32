package com.cisco.dslink.module;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.dsa.iot.dslink.node.Node;

/**
 * DSLink module as a producer, which retrieves data from some data source 
 * and saves into a blocking queue in some other worker thread(s).
 *
 * @param <D> data source data structure
 * @param <T> output queue data type
 */
public abstract class AbstractDSLinkInModule<D extends IDSLinkModuleData, T> extends AbstractDSLinkModule<T> {
	// input BlockingQueue for getting and processing data
	private BlockingQueue<D> inQueue;
	
	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        output queue
	 * @param threadNum    number of threads for data retrieving and processing
	 * @param statusNode   node for status in module link DSA server
	 */
	public AbstractDSLinkInModule(String name, BlockingQueue<T> queue, int threadNum, Node statusNode) {
		super(name, queue, threadNum, statusNode);
		// Unbounded, so the subscriber's put never blocks and errorHandler can always requeue.
		this.inQueue = new LinkedBlockingQueue<D>();
	}
	

	//////////////////////////////////////////////////////////////////////////////////
	// abstract methods
	//////////////////////////////////////////////////////////////////////////////////

	/**
	 * generate an array of objects which are to be pushed to output BlockingQueue for further processing.
	 * 
	 * base class takes care of publishing and errors. 
	 * 
	 * @param data    one entry of data
	 * @return the array of objects which have been processed 
	 */
	protected abstract List<T> processImpl(D data);

	
	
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
					D data = null;
					try {
						// Blocks until data arrives; unlike the out module, this does not count
						// input, because the producer counts when it enqueues.
						data = getInQueue().take();
					} catch (InterruptedException e) {
						// Interruption, as from executor shutdown, is the only way the worker loop
						// ends.
						isRunning = false;
						// Restores the interrupt flag that take() cleared, so the pool thread
						// still sees it.
						Thread.currentThread().interrupt();
					}
		
					// data stays null only after an interrupt, so nothing is processed on the way
					// out.
					if (data != null) {
						// process and push to output queue
						process(data);
					}
				}
			}
		};
	}
	
	/**
	 * process one entry of input data.
	 * 
	 * delegate to {@link processImpl}. error and exceptions are handled in {@link errorHandler}
	 * 
	 * @param data
	 */
	protected void process(D data) {
		try {
			List<T> array = this.processImpl(data);
			// A null or empty result is silently dropped: nothing is published and outCount is
			// unchanged.
			if (array != null && !array.isEmpty()) {
				for (T item : array) {
					this.publishImpl(item);
					this.incrOutCount();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			this.getLogger().error(String.format("'%s' invalid data from '%s': %s, data: %s", 
													this.getName(), data.getLabel(), e.getMessage(), data.toString()));			
		} catch (Exception e) {
			e.printStackTrace();
			this.getLogger().error(String.format("'%s' failed to process data from '%s': %s, data: %s", 
													this.getName(), data.getLabel(), e.getMessage(), data.toString()));

			try {
				// Requeued data is retried with no limit, so data that always fails loops forever.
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
	protected void errorHandler(D data) throws Exception {
		// Appended at the tail, so the retried entry goes behind data that arrived meanwhile.
		this.getInQueue().put(data);
	}

	
	/**
	 * push data to output queue internally
	 */
	protected void publishImpl(T data) throws Exception {
		// finally put message into intermediate queue for next step processing
		
		try {
			// Blocks while a bounded output queue is full.
			this.getQueue().put(data);					
		} catch (InterruptedException e) {
			// Rethrown, so process neither counts the item in outCount nor drops it unreported.
			Thread.currentThread().interrupt();
			throw e;
		}
	}
	
	/**
	 * return input data queue
	 * 
	 * @return
	 */
	protected BlockingQueue<D> getInQueue() {
		return this.inQueue;
	}
}
