/*
 * Adapts a BlockingQueue to the Channel interface. put blocks while a bounded queue is full, take
 * blocks until an element arrives, and poll waits at most the given timeout.
 */
package com.cisco.common.pattern.procos;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingQueueChannel<P> implements Channel<P> {
	private final BlockingQueue<P> queue;
	
	public BlockingQueueChannel() {
		this.queue = new LinkedBlockingQueue<P>();
	}
	public BlockingQueueChannel(int num) {
		// Caps capacity at num; LinkedBlockingQueue rejects a num below 1 with
		// IllegalArgumentException.
		this.queue = new LinkedBlockingQueue<P>(num);
	}
	public BlockingQueueChannel(BlockingQueue<P> queue) {
		this.queue = queue;
	}
	
	/**
     * {@inheritDoc}
     * @throws InterruptedException
     */
	@Override
	public void put(P product) throws InterruptedException {
		queue.put(product);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public P take() throws InterruptedException {
		return queue.take();
	}
	
	public P poll(int timeout, TimeUnit unit) throws InterruptedException {
		// Returns null if the timeout passes with the queue still empty.
		return queue.poll(timeout, unit);
	}
}
