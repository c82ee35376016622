/*
 * Blocks a thread until a browser process exits, and shuts the controller down only when the exit
 * code is 0.
 */
package com.dravera.visu.logic.servers.runnables;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.logic.controllers.ProjectController;

import java.util.logging.Level;

public final class BrowserWatcher implements Runnable {

	private final Process process;

	private final ProjectController controller;

	public BrowserWatcher(final Process process, final ProjectController controller) {
		this.process = process;
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			if (process.waitFor() == 0) {
				controller.shutdown();
			}
		} catch (final InterruptedException e) {
			// An interrupt while waiting kills the process instead of shutting down, and the log
			// line below still runs afterwards.
			process.destroy();
		}
		AppLogger.log(Level.INFO, "Browser terminated. Initiating shutdown protocol.");
	}
}
