/*
 * Base for consumer threads that read products from a shared BlockingQueueChannel, either blocking
 * with take or waiting a bounded time with poll. Termination is governed by the token passed to
 * the parent thread class.
 */
package com.cisco.common.pattern.procos;

import com.cisco.common.pattern.termination.AbstractTerminatableThread;
import com.cisco.common.pattern.termination.TerminationToken;

import java.util.concurrent.TimeUnit;

/**
 * Consumer base class
 */
public abstract class Consumer<P> extends AbstractTerminatableThread {
	private BlockingQueueChannel<P> channel;
	
	/**
	 * Leaves channel null, so take and poll throw NullPointerException unless a subclass overrides
	 * getChannel.
	 */
	protected Consumer() {
	}
	
	public Consumer(BlockingQueueChannel<P> channel, TerminationToken consumerToken) {
		super(consumerToken);
		if (channel == null) {
			throw new IllegalArgumentException("channel is null");
		}
		this.channel = channel;
	}
	
	protected P take() throws InterruptedException {
		return getChannel().take();
	}
	
	protected P poll(int timeout, TimeUnit unit) throws InterruptedException {
		return getChannel().poll(timeout, unit);
	}
	
	protected BlockingQueueChannel<P> getChannel() {
		return channel;
	}
}
