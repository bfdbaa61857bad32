package com.cisco.dslink.module;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.Logger;
import org.dsa.iot.dslink.node.Node;
import org.dsa.iot.dslink.node.value.Value;

/**
 * base class of a DSLink module, which is incorporated in a link, retrieves and processes data and
 * passes them to next modules down stream. 
 * 
 * The class runs worker thread(s) created by {@link createJob} in a fixed thread pool, and keeps
 * counters of incoming and outgoing data.
 *
 * @param <T> object type in output queue, which is saved for other modules to consume and process 
 */
public abstract class AbstractDSLinkModule<T> implements IDSLinkModule {
	// module name
	private String name;
	
	// output queue
	private BlockingQueue<T> queue;
	
	// worker thread pool
	private ExecutorService executor;
	
	// number of threads in worker thread pool
	private int threadNum;
	
	// total counter of entries of data that are processed
	private AtomicLong inCount;
	
	// total counter of entries of data which are saved to output queue
	private AtomicLong outCount;
	
	// DSA node which indicates the module status
	private Node statusNode;

	
	/**
	 * Constructor
	 * 
	 * @param name         module name
	 * @param queue        output queue
	 * @param threadNum    number of threads for data retrieving and processing, at least 1
	 * @param statusNode   node for status in module link DSA server
	 */
	public AbstractDSLinkModule(String name, BlockingQueue<T> queue, int threadNum, Node statusNode) {
		this.name = name;
		this.queue = queue;
		// Zero or negative becomes 1, so the pool always has at least one worker.
		this.threadNum = (threadNum > 0 ? threadNum : 1);
		
		this.statusNode = statusNode;
				
		this.executor = null;		
		this.inCount = new AtomicLong(0);
		this.outCount = new AtomicLong(0);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// abstract methods
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * return logger of extended module class
	 * @return
	 */
	protected abstract Logger getLogger();
	
	/**
	 * initialize IO data source
	 * 
	 * @throws Exception
	 */
	protected abstract void initImpl() throws Exception;
	
	/**
	 * start service of data source, i.e., listen to incoming messages, connect to a server
	 * 
	 * @throws Exception
	 */
	protected abstract void startImpl() throws Exception;

	/**
	 * stop service of data source
	 */
	protected abstract void stopImpl();

	/**
	 * close resources
	 * 
	 */
	protected abstract void closeImpl();

	/**
	 * create a worker thread for data processing
	 */
	protected abstract Runnable createJob();
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// implement {@link IDSLinkModule}
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void init() throws Exception {
		// initialize IO data source
		this.initImpl();
	}

	@Override
	public void start() throws Exception {
		// Workers start before the data source, so nothing enqueued by startImpl waits without a
		// consumer.
		this.startThreads();
		this.startImpl();
	}

	@Override
	public void stop() {
		// Workers are signalled before the data source stops, so data arriving in between may be
		// left in the queue.
		this.stopThreads();
		this.stopImpl();
	}
	

	@Override
	public void close() {
		// Counters are reset only on close, not on stop, so they accumulate across stop/start
		// cycles.
		this.closeImpl();
		this.clear();
	}


	@Override
	public String getName() {
		return this.name;
	}


	
	@Override
	public long getInCount() {
		return this.inCount.get();
	}

	@Override
	public long getOutCount() {
		return this.outCount.get();
	}

	
	/**
	 * return status node for module node owner to access
	 * @return
	 */
	protected Node getStatusNode() {
		return this.statusNode;
	}
	
	/**
	 * set status node data
	 * @param status  
	 */
	protected void setStatus(Value status) {
		// Without a status node, status updates are silently ignored, even a null status.
		if (this.getStatusNode() != null) {
			if (status == null) {
				throw new IllegalArgumentException("status value is null");
			}

			// The value type must equal the node's declared type exactly; no conversion is done.
			if (status.getType() == this.getStatusNode().getValueType()) {
				this.getStatusNode().setValue(status);
				this.getLogger().info(String.format("'%s' set status to %s: %s", this.getName(), this.getStatusNode().getPath(), status.toString()));
			} else {
				throw new IllegalArgumentException(String.format("value type not matched, status: %s, node: %s",
						status.getType().toString(), this.getStatusNode().getValueType().toString()));
			}
		}
	}
	
	/**
	 * reset inCount and outCount
	 */
	protected void clear() {
		this.clearInCount();
		this.clearOutCount();
	}

	
	/**
	 * create thread pool and start all threads
	 */
	protected void startThreads() {
		// Calling start twice while running creates no second pool.
		if (this.executor == null) {
	        // One job per thread: each worker runs its own loop for the pool's lifetime.
	        this.executor = Executors.newFixedThreadPool(this.getThreadNum());
	        for (int i = 0; i < this.getThreadNum(); i++) {
	        	this.executor.execute(this.createJob());
	        }			
		}
	}

	/**
	 * shutdown thread pool
	 */
	protected void stopThreads() {
		if (this.executor != null) {
			// shutdownNow() interrupts the workers, which ends their loops, blocked in take() or not.
			this.executor.shutdownNow();
			// Cleared so a later start creates a fresh pool.
			this.executor = null;
		}
	}
	
	
	/**
	 * return output BlockingQueue
	 * 
	 * @return  the output blocking queue as the communication between modules
	 */
	protected BlockingQueue<T> getQueue() {
		return this.queue;
	}

	
	/**
	 * return the thread pool for data retrieving and processing
	 * 
	 * @return
	 */
	protected ExecutorService getExecutor() {
		return this.executor;
	}
	
	/**
	 * return number of threads in worker thread pool
	 * @return
	 */
	protected int getThreadNum() {
		return this.threadNum;
	}
	
		
	/**
	 * increase inCount atomically
	 * @return
	 */
	protected long incrInCount() {
		// Atomic, because several pool threads and subscription callbacks update the counter
		// concurrently.
		return this.inCount.incrementAndGet();
	}
	
	/**
	 * reset inCount to 0
	 */
	protected void clearInCount() {
		this.inCount.set(0);
	}
	
	
	/**
	 * increase outCount atomically
	 * @return
	 */
	protected long incrOutCount() {
		return this.outCount.incrementAndGet();
	}

	/**
	 * reset outCount to 0
	 */
	protected void clearOutCount() {
		this.outCount.set(0);
	}
	
}
