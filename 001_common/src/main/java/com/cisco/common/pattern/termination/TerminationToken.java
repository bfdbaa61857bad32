package com.cisco.common.pattern.termination;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Termination token shared by the threads of one two-phase termination: it carries the shutdown
 * mark and the number of reservations (products put but not yet handled).
 */
public class TerminationToken {
	/**
	 * The field is volatile, so a mark set by terminate() on another thread is seen by the running
	 * loop.
	 */
	private volatile boolean toShutdown = false;
	/**
	 * The count is atomic because it is changed and read from more than one thread.
	 */
	private final AtomicInteger reservations = new AtomicInteger(0);

	public boolean isToShutdown() {
		return toShutdown;
	}

	protected void setToShutdown(boolean toShutdown) {
		this.toShutdown = toShutdown;
	}

	public AtomicInteger getReservations() {
		return reservations;
	}
}
