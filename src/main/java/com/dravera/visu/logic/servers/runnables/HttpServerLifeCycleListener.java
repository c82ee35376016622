/*
 * Logs the stopping, stopped and started transitions of the Jetty HTTP server it is registered on,
 * while the starting and failure callbacks do nothing. HttpServerRunner adds it before starting
 * the server, so the online message follows a successful start.
 */
package com.dravera.visu.logic.servers.runnables;

import java.util.logging.Level;

import org.eclipse.jetty.util.component.LifeCycle;

import com.dravera.visu.common.logger.AppLogger;

class HttpServerLifeCycleListener implements LifeCycle.Listener {

	final HttpServerRunner owner;

	HttpServerLifeCycleListener(final HttpServerRunner owner) {
		this.owner = owner;
	}

	@Override
	public void lifeCycleStopping(final LifeCycle event) {
		AppLogger.log(Level.INFO, "Terminating HTTP Server...");
	}

	@Override
	public void lifeCycleStopped(final LifeCycle event) {
		AppLogger.log(Level.INFO, "HTTP Server offline.");

	}

	@Override
	public void lifeCycleStarting(final LifeCycle event) {
	}

	@Override
	public void lifeCycleStarted(final LifeCycle event) {
		AppLogger.log(Level.INFO, "HTTP Server online.");
	}

	@Override
	public void lifeCycleFailure(final LifeCycle event, final Throwable cause) {
	}
}
