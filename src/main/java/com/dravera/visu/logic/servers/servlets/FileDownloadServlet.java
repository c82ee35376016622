/*
 * Streams a file named by the request path back to the client for inline display. doGet turns the
 * path info into a relative file path and sets the MIME type, length and disposition headers from
 * that file. It then copies the file's bytes through 64 kB buffers into the response. Read or
 * write failures are passed to ExceptionReporter and not rethrown.
 */
package com.dravera.visu.logic.servers.servlets;

import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class FileDownloadServlet extends HttpServlet {
	private static final long serialVersionUID = 2457421693959881217L;
	private static final int BUFFER_SIZE = 64 * 1024; // use a 64kB buffer

	/**
	 * This method opens the requested file and writes it to the servers output stream.
	 */
	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
		final String fileNameFromURL = request.getPathInfo();
		// Drops everything up to and including the first slash, so path info "/img/a.png" becomes
		// "img/a.png", which File resolves against the process working directory.
		final String fileName = fileNameFromURL.substring(fileNameFromURL.indexOf("/") + 1);
		final File file = new File(fileName);
		final String fileMime = getServletContext().getMimeType(file.getName());
		response.setBufferSize(BUFFER_SIZE);
		response.setContentType(fileMime);
		response.setHeader("Content-Length", String.valueOf(file.length()));
		response.setHeader("Content-Disposition", "inline; filename=\"" + file.getName() + "\"");

		try (final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)) {
			// The output stream is closed before the input stream, and closing the
			// BufferedOutputStream flushes its last partial buffer to the client.
			try (final BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream(), BUFFER_SIZE)) {
				final byte[] buffer = new byte[BUFFER_SIZE];
				int size = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((size = bis.read(buffer)) > 0) {
					bos.write(buffer, 0, size);
				}
			}
		} catch (final IOException e) {
			ExceptionReporter.reportException(e);
		}
	}
}
