/*
 * Opens a client websocket to a URI, sends one stored message once disconnect is requested, then
 * stops the runnable for the request. run and the abort and disconnect calls from other threads
 * meet under one lock. A disconnect that arrives before the connection exists only sets a flag
 * that run acts on after connecting. An abort before then makes run close the new connection.
 * Failures are broadcast as error responses unless aborted.
 */
package com.dravera.visu.logic.servers.runnables;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jetty.websocket.WebSocket;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.servers.ClientWebSocket;

public final class WebSocketConnector implements Runnable {

	private final UUID requestId;

	private Operation status;

	private final URI uri;

	private final String message;

	private final ProjectController controller;

	private final ClientWebSocket listener;

	private final String endpointName;

	/**
	 * Guards aborted, disconnectRequested and the send in sendHandshake against the connecting
	 * thread.
	 */
	private final Object lock = new Object();

	private WebSocket.Connection connection;

	private boolean aborted;

	private boolean disconnectRequested;

	/**
	 * Keeps the message from going out more than once if disconnect is called again.
	 */
	private boolean messageSent;

	public WebSocketConnector(final UUID requestId, final Operation status, final String endpointName, final URI uri,
			final String message, final ProjectController controller, final ClientWebSocket listener) {
		this.requestId = requestId;
		this.status = status;
		this.endpointName = endpointName;
		this.uri = uri;
		this.message = message;
		this.controller = controller;
		this.listener = listener;
		aborted = false;
		disconnectRequested = false;
		messageSent = false;
	}

	private void reportError(final int errorCode, final JsonObject problem) {
		if (!aborted) {
			controller.broadcast(VisuUtils.buildResponseJson(endpointName, errorCode, problem));
			controller.stopHttpPost(requestId);
		}
	}

	public void abort() {
		synchronized (lock) {
			aborted = true;
			if (connection != null && connection.isOpen()) {
				connection.close();
			}
		}
	}

	public void disconnect() {
		synchronized (lock) {
			disconnectRequested = true;
			if (connection != null && connection.isOpen()) {
				sendHandshake();
			}
		}
	}

	/**
	 * Called only with the lock held. Raises the idle time to 120000 ms and sends the message
	 * unless it was already sent or aborted. It stops the runnable even when nothing was sent, and
	 * a send failure is broadcast as 453.
	 */
	private void sendHandshake() {
		connection.setMaxIdleTime(120000);
		try {
			if (!messageSent && !aborted) {
				connection.sendMessage(message);
				messageSent = true;
			}
			controller.stopRunnable(requestId, status);
		} catch (IOException e1) {
			ExceptionReporter.reportException(e1);
			reportError(453, null);
		}
	}

	@Override
	public void run() {
		try {
			// Waits up to 20 s for the connection. A timeout is reported as 452 and any other
			// failure as 453.
			connection = controller.getWebSocketClient().open(uri, listener).get(20000L, TimeUnit.MILLISECONDS);
			synchronized (lock) {
				if (!aborted) {
					if (disconnectRequested) {
						sendHandshake();
					} else {
						// With no disconnect requested yet, the idle time is set to -1 until
						// disconnect sends the message.
						connection.setMaxIdleTime(-1);
					}
				} else {
					// Aborted while connecting, so the new connection is closed without sending
					// anything.
					connection.close();
				}
			}
		} catch (final TimeoutException e) {
			ExceptionReporter.reportException(e);
			reportError(452, null);
		} catch (final Exception e) {
			ExceptionReporter.reportException(e);
			reportError(453, null);
		}
	}
}
