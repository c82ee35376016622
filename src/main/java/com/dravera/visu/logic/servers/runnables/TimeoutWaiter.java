package com.dravera.visu.logic.servers.runnables;

public final class TimeoutWaiter implements Runnable {

	/**
	 * Not volatile; readers rely on the lock notify for visibility.
	 */
	private boolean timedOut = false;

	private final Object lock;

	public TimeoutWaiter(final Object lock) {
		this.lock = lock;
	}

	public boolean isTimedOut() {
		return timedOut;
	}

	@Override
	public void run() {
		try {
			// Waits 20 seconds, then flags the timeout and wakes the thread waiting on the lock
			final Object obj = new Object();
			synchronized (obj) {
				obj.wait(20000L);
				timedOut = true;
			}
			synchronized (lock) {
				lock.notify();
			}
		} catch (final InterruptedException e) {
			;
		}
	}
}
