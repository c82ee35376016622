/*
 * Answers every GET with the websocket port from PortConfig as one line of text, so a client can
 * learn where to open its data connection.
 */
package com.dravera.visu.logic.servers.servlets;

import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The StatusServlet class handles GET requests and returns the port of the websocket for the data transfer.
 */
public final class StatusServlet extends HttpServlet {
	private static final long serialVersionUID = -3504377599748883800L;

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
		// Try-with-resources closes the writer, which flushes the port text; an IOException is
		// only reported and not rethrown.
		try (final PrintWriter out = response.getWriter()) {
			out.println(PortConfig.getWebsocketPort());
		} catch (final IOException e) {
			ExceptionReporter.reportException(e);
		}
	}
}
