/*
 * Base for producer threads that place products on a BlockingQueueChannel. For each product
 * placed, they add one reservation to the consumers' TerminationToken, so that token counts the
 * products handed over. Both the channel and the consumer token must be non-null when the public
 * constructor is used.
 */
package com.cisco.common.pattern.procos;

import com.cisco.common.pattern.termination.AbstractTerminatableThread;
import com.cisco.common.pattern.termination.TerminationToken;

/**
 * Producer base class
 */
public abstract class Producer<P> extends AbstractTerminatableThread {
	
	private BlockingQueueChannel<P> channel;
	private TerminationToken consumerToken;
	
	protected Producer() {
	}
	
	public Producer(BlockingQueueChannel<P> channel, TerminationToken consumerToken) {
		this();
		if (channel == null) {
			throw new IllegalArgumentException("channel is null");
		}
		if (consumerToken == null) {
			throw new IllegalArgumentException("consumer termination token is null");
		}
		
		this.channel = channel;
		this.consumerToken = consumerToken;
	}

	/**
	 * Puts the product into the channel and adds a reservation to the consumer token.
	 */
	protected void put(P product) throws InterruptedException {
		getChannel().put(product);
		// Incremented only after put returns, so a put interrupted while waiting on a full queue
		// leaves the reservation count unchanged.
		getConsumerToken().getReservations().incrementAndGet();
	}
	
	protected BlockingQueueChannel<P> getChannel() {
		return channel;
	}
	
	protected TerminationToken getConsumerToken() {
		return consumerToken;
	}

}
