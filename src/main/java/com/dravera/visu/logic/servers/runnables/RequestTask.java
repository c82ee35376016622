/*
 * Sends one HTTP POST and reports its outcome. A 200 answer tells the paired WebSocketConnector to
 * disconnect, which sends its message, and stops the client entry for the request id. Any other
 * status, or an I/O failure, is broadcast as a response JSON and stops the HTTP post entry. cancel
 * aborts the request from another thread, and both outcome paths check the aborted flag before
 * acting.
 */
package com.dravera.visu.logic.servers.runnables;

import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;

public final class RequestTask implements Runnable {

	private static final int HTTP_OK = 200;

	private final UUID requestId;

	private final String requestName;

	private final HttpPost request;

	private final ProjectController controller;

	private final WebSocketConnector socketTask;

	public RequestTask(final UUID requestId, final String requestName, final HttpPost request,
			final ProjectController controller, final WebSocketConnector socketTask) {
		this.requestId = requestId;
		this.requestName = requestName;
		this.request = request;
		this.controller = controller;
		this.socketTask = socketTask;
	}

	private void handleFailure(final int statusCode) {
		// Nothing is broadcast for a request that cancel has aborted.
		if (!request.isAborted()) {
			controller.broadcast(VisuUtils.buildResponseJson(requestName, statusCode, null));
			controller.stopHttpPost(requestId);
		}
	}

	public void cancel() {
		request.abort();
	}

	@Override
	public void run() {
		// Waits up to 20 s for a pooled connection and for connecting, and up to 120 s between
		// received data packets.
		final RequestConfig requestConfig = RequestConfig.custom().setConnectionRequestTimeout(20000)
				.setConnectTimeout(20000).setSocketTimeout(120000).build();
		// try-with-resources closes the response and then the client, however the block ends.
		try (final CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
				CloseableHttpResponse response = client.execute(request)) {
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HTTP_OK) {
				if (!request.isAborted()) {
					socketTask.disconnect();
					controller.stopClient(requestId);
				}
			} else {
				handleFailure(statusCode);
			}
		} catch (final IOException ex) {
			ExceptionReporter.reportException(ex);
			// I/O failures are reported and then broadcast with status 453.
			handleFailure(453);
		}
	}
}
