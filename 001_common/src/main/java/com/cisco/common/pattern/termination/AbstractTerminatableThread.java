package com.cisco.common.pattern.termination;

/**
 * Thread with two-phase termination: terminate() marks the token to shut down, and the thread goes
 * on running doRun() until the mark is set and no reservations are left, then runs doCleanup().
 */
public abstract class AbstractTerminatableThread extends Thread implements Terminatable {
	private final TerminationToken terminationToken;

	public AbstractTerminatableThread() {
		this(new TerminationToken());
	}

	public AbstractTerminatableThread(TerminationToken terminationToken) {
		this.terminationToken = terminationToken;
	}

	/**
	 * One unit of the thread's work; a consumer releases one reservation per product it handles.
	 */
	protected abstract void doRun() throws Exception;

	/**
	 * Runs once when the thread ends; cause is the exception that ended it, or null.
	 */
	protected void doCleanup(Exception cause) {
	}

	protected TerminationToken getTerminationToken() {
		return terminationToken;
	}

	@Override
	public void run() {
		Exception cause = null;
		try {
			// Work reserved before terminate() still runs; the loop stops only when the mark is
			// set and the count is 0 or less.
			while (!(terminationToken.isToShutdown() && terminationToken.getReservations().get() <= 0)) {
				doRun();
			}
		} catch (InterruptedException e) {
			// interrupted while waiting with nothing left to handle
		} catch (Exception e) {
			// Any other exception ends the thread and is handed to doCleanup as its cause.
			cause = e;
		} finally {
			doCleanup(cause);
		}
	}

	@Override
	public void terminate() {
		// The mark is set before the reservation check, so a loop that is not interrupted still
		// sees it on its next test.
		terminationToken.setToShutdown(true);
		// wake a thread that waits for work only when no reserved work is left for it
		if (terminationToken.getReservations().get() <= 0) {
			super.interrupt();
		}
	}
}
