/*
 * A thread that keeps its runnable so callers can retrieve the task.
 */
package com.dravera.visu.logic.servers.runnables;

public final class TaskThread extends Thread {

	private final Runnable task;

	public TaskThread(final Runnable task) {
		super(task);
		this.task = task;
	}

	public Runnable getTask() {
		return task;
	}
}
