/*
 * Stops the HTTP server, the websocket server and the websocket client factory in that order, then
 * logs and closes file logging. Each stop has its own try, so one that fails is reported without
 * skipping the rest.
 */
package com.dravera.visu.logic.servers.runnables;

import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.logger.AppLogger;

public final class ShutdownTask implements Runnable {

	private final Server httpServer;

	private final Server websocketServer;

	private final WebSocketClientFactory websocketClientFactory;

	public ShutdownTask(final Server httpServer, final Server websocketServer,
			final WebSocketClientFactory websocketClientFactory) {
		this.httpServer = httpServer;
		this.websocketServer = websocketServer;
		this.websocketClientFactory = websocketClientFactory;
	}

	@Override
	public void run() {
		try {
			httpServer.stop();
		} catch (final Exception e) {
			ExceptionReporter.reportException(e);
		}
		try {
			websocketServer.stop();
		} catch (final Exception e) {
			ExceptionReporter.reportException(e);
		}
		try {
			websocketClientFactory.stop();
		} catch (final Exception e) {
			ExceptionReporter.reportException(e);
		}
		// Closing file logging comes last so that this final message is logged first.
		AppLogger.log(Level.INFO, "Powering off.");
		AppLogger.closeFileLogging();
	}
}
