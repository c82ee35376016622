/*
 * Interrupts a given thread when run, so the interrupt can be scheduled as a task.
 */
package com.dravera.visu.logic.servers.runnables;

public final class ThreadInterrupter implements Runnable {

	private final Thread thread;

	public ThreadInterrupter(final Thread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.interrupt();
	}
}
