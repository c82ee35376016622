/*
 * Accepts an uploaded file over HTTP and installs it when a WebSocket client asks, reporting
 * progress as pushes. The servlet writes each upload to a numbered file and records it as the
 * pending upload; a "create" request takes that pending file, clearing it, registers a Download
 * under the resource path, attaches the requesting socket and runs the install on its own thread.
 * A create with no upload since the last create still starts a Download, which ends with a 404
 * result. The pending upload and the download map are shared across threads under the DeviceServer
 * monitor. Each Download keeps its latest percentage and final result, so a socket attaching later
 * through "read" first gets the current state. A "delete" sets a flag that stops unpacking and
 * suppresses every further push, including the final one.
 */
package com.dravera.visu.tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the target device (the "builderserver") that the backend downloads projects to; the
 * device is outside code and hardware that is not here. Listens on 127.0.0.1 only:
 * <ul>
 * <li>HTTP port: {@code POST /download}, multipart, part {@code file}: stores the file in the store
 * folder and answers 200.</li>
 * <li>WebSocket port, path {@code /}, sub-protocol {@code builderserver}: on
 * {@code {"header":{"resource":"projects/<p>/downloads/<d>","method":"create"}}} it installs the
 * last uploaded file (unpacks the zip into {@code <store>/<d>/}) and sends JSON array frames of
 * progress pushes, {@code "data":{"progress":N}} with N the share of the uploaded file's bytes
 * unpacked so far, and finally one with {@code "data":{"lastMessage":true,...}}. {@code "read"}
 * attaches to a running or finished download, {@code "delete"} stops it. It never closes a
 * connection itself.</li>
 * </ul>
 * Everything received is printed to standard output; the first line names the ports bound.
 * <p>
 * Usage: {@code java -cp <classes>:<deps>/* com.dravera.visu.tools.DeviceServer <httpPort> <websocketPort> [storeDir]}
 * (port 0 picks a free port). System property {@code device.stepMs} (default 0): pause after
 * each progress push, to watch or cancel a download.
 */
public final class DeviceServer {

	private static final String PROTOCOL = "builderserver";

	private static final String LOOPBACK = "127.0.0.1";

	private static final int STATUS_OK = 200;

	private final File storeDir;

	private final long stepMs = Long.getLong("device.stepMs", 0L);

	private final AtomicInteger uploadCount = new AtomicInteger();

	/** The last upload not yet installed. Guarded by this. */
	private File pendingUpload;

	/** Downloads by resource path. Guarded by this. */
	private final Map<String, Download> downloads = new HashMap<>();

	private DeviceServer(final File storeDir) {
		this.storeDir = storeDir;
	}

	public static void main(final String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: DeviceServer <httpPort> <websocketPort> [storeDir]");
			System.exit(2);
		}
		final File store = args.length > 2 ? new File(args[2])
				: Files.createTempDirectory("device-store").toFile();
		store.mkdirs();
		new DeviceServer(store).start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
	}

	private void start(final int httpPort, final int websocketPort) throws Exception {
		final Server http = new Server();
		http.addConnector(connector(httpPort));
		final ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		final ServletHolder holder = new ServletHolder(new DownloadServlet());
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(storeDir.getAbsolutePath()));
		context.addServlet(holder, "/download");
		http.setHandler(context);
		http.setStopAtShutdown(true);

		final Server ws = new Server();
		ws.addConnector(connector(websocketPort));
		ws.setHandler(new WebSocketHandler() {
			@Override
			public WebSocket doWebSocketConnect(final HttpServletRequest request, final String protocol) {
				print("ws upgrade " + request.getRequestURI() + " protocol " + protocol);
				return PROTOCOL.equals(protocol) ? new DeviceSocket() : null;
			}
		});
		ws.setStopAtShutdown(true);

		http.start();
		ws.start();
		print("listening http=" + LOOPBACK + ":" + http.getConnectors()[0].getLocalPort() + " ws=" + LOOPBACK + ":"
				+ ws.getConnectors()[0].getLocalPort() + " store=" + storeDir.getAbsolutePath());
		http.join();
		ws.join();
	}

	private static SelectChannelConnector connector(final int port) {
		final SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost(LOOPBACK);
		connector.setPort(port);
		return connector;
	}

	private static void print(final String line) {
		synchronized (System.out) {
			System.out.println("device: " + line);
			System.out.flush();
		}
	}

	/** Takes the uploaded file. */
	private final class DownloadServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
				throws ServletException, IOException {
			print("http POST " + request.getRequestURI() + " " + request.getContentType() + " length "
					+ request.getContentLength() + " authorization " + request.getHeader("Authorization"));
			final Part part = request.getContentType() != null && request.getContentType().startsWith("multipart/")
					? request.getPart("file") : null;
			if (part == null) {
				print("http no part 'file': 400");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "multipart part 'file' expected");
				return;
			}
			final File target = new File(storeDir, "upload-" + uploadCount.incrementAndGet() + ".bin");
			long size = 0;
			try (InputStream in = part.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				final byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					size += n;
				}
			}
			part.delete();
			synchronized (DeviceServer.this) {
				pendingUpload = target;
			}
			print("http stored part 'file' (" + part.getHeader("Content-Disposition") + ", " + part.getContentType()
					+ ") " + size + " bytes as " + target.getName() + ": 200");
			response.setStatus(STATUS_OK);
			response.setContentType("text/plain");
			response.getWriter().println("stored " + size + " bytes");
		}
	}

	/** One connection from the backend. */
	private final class DeviceSocket implements WebSocket.OnTextMessage {

		private Connection connection;

		@Override
		public void onOpen(final Connection aConnection) {
			connection = aConnection;
			print("ws open");
		}

		@Override
		public void onMessage(final String message) {
			print("ws received " + message);
			final JsonElement json;
			try {
				json = JsonParser.parseString(message);
			} catch (final RuntimeException e) {
				print("ws not JSON, ignored");
				return;
			}
			if (json.isJsonArray()) {
				for (final JsonElement element : json.getAsJsonArray()) {
					handle(element);
				}
			} else {
				handle(json);
			}
		}

		private void handle(final JsonElement element) {
			if (!element.isJsonObject() || !element.getAsJsonObject().has("header")) {
				print("ws no header, ignored");
				return;
			}
			final JsonObject header = element.getAsJsonObject().getAsJsonObject("header");
			final String resource = header.has("resource") ? header.get("resource").getAsString() : "";
			final String method = header.has("method") ? header.get("method").getAsString().toLowerCase() : "";
			if (!resource.matches("projects/[^/]+/downloads/[^/]+")) {
				print("ws resource " + resource + " is no download, ignored");
				return;
			}
			final Download download;
			switch (method) {
			case "create":
				synchronized (DeviceServer.this) {
					final File upload = pendingUpload;
					pendingUpload = null;
					download = new Download(resource, upload);
					downloads.put(resource, download);
				}
				download.attach(this);
				new Thread(download, "install " + resource).start();
				break;
			case "read":
				synchronized (DeviceServer.this) {
					download = downloads.get(resource);
				}
				if (download == null) {
					final JsonObject missing = error(404, "no such download");
					send(resource, 404, missing.deepCopy());
					send(resource, STATUS_OK, last(missing));
				} else {
					download.attach(this);
				}
				break;
			case "delete":
				synchronized (DeviceServer.this) {
					download = downloads.get(resource);
				}
				if (download != null) {
					download.cancel();
				}
				print("ws delete " + resource + (download != null ? ": stopped" : ": no such download"));
				break;
			default:
				print("ws method " + method + " ignored");
			}
		}

		/** Sends one push as a one-element array frame. */
		void send(final String resource, final int status, final JsonObject data) {
			final JsonObject header = new JsonObject();
			header.addProperty("resource", resource);
			header.addProperty("method", "read");
			header.addProperty("version", "1.0");
			header.addProperty("request_id", "push");
			header.addProperty("status", status);
			final JsonObject push = new JsonObject();
			push.add("header", header);
			push.add("data", data);
			final JsonArray frame = new JsonArray();
			frame.add(push);
			synchronized (this) {
				if (connection == null || !connection.isOpen()) {
					return;
				}
				try {
					connection.sendMessage(frame.toString());
					print("ws sent " + frame);
				} catch (final IOException e) {
					print("ws send failed: " + e);
				}
			}
		}

		@Override
		public void onClose(final int closeCode, final String message) {
			print("ws closed " + closeCode + (message != null ? " " + message : ""));
		}
	}

	private static JsonObject error(final int status, final String text) {
		final JsonObject data = new JsonObject();
		data.addProperty("status", status);
		data.addProperty("error", text);
		return data;
	}

	private static JsonObject last(final JsonObject summary) {
		summary.addProperty("lastMessage", true);
		return summary;
	}

	/** Installs one uploaded file and tells the attached connections how far it got. */
	private final class Download implements Runnable {

		private final String resource;

		private final File upload;

		private final List<DeviceSocket> sockets = new ArrayList<>();

		/** Guarded by this. */
		private int progress = -1;

		/** The final data once finished, else null. Guarded by this. */
		private JsonObject result;

		private volatile boolean cancelled;

		Download(final String resource, final File upload) {
			this.resource = resource;
			this.upload = upload;
		}

		void attach(final DeviceSocket socket) {
			final int current;
			final JsonObject done;
			synchronized (this) {
				sockets.add(socket);
				current = progress;
				done = result;
			}
			if (done != null) {
				sendFinal(socket, done);
			} else if (current >= 0) {
				socket.send(resource, STATUS_OK, progressData(current));
			}
		}

		void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			JsonObject summary;
			try {
				summary = upload != null ? install() : error(404, "no file uploaded");
			} catch (final IOException e) {
				summary = error(500, "install failed: " + e.getMessage());
			}
			if (cancelled) {
				print("install " + resource + " cancelled");
				return;
			}
			synchronized (this) {
				result = summary;
			}
			print("install " + resource + " finished: " + summary);
			for (final DeviceSocket socket : sockets()) {
				sendFinal(socket, summary);
			}
		}

		/** A failure is pushed with its status first, as the last message is not shown. */
		private void sendFinal(final DeviceSocket socket, final JsonObject summary) {
			final int status = summary.get("status").getAsInt();
			if (status != STATUS_OK) {
				socket.send(resource, status, summary.deepCopy());
			}
			socket.send(resource, STATUS_OK, last(summary.deepCopy()));
		}

		private synchronized List<DeviceSocket> sockets() {
			return new ArrayList<>(sockets);
		}

		/** Unpacks the uploaded zip into the store folder, reporting the share of its bytes read. */
		private JsonObject install() throws IOException {
			final long size = upload.length();
			final File target = new File(storeDir, resource.substring(resource.lastIndexOf('/') + 1));
			target.mkdirs();
			final long[] read = new long[1];
			int entries = 0;
			long unpacked = 0;
			report(0);
			try (ZipInputStream zip = new ZipInputStream(new FilterInputStream(
					new BufferedInputStream(new FileInputStream(upload))) {
				@Override
				public int read(final byte[] b, final int off, final int len) throws IOException {
					final int n = super.read(b, off, len);
					if (n > 0) {
						read[0] += n;
					}
					return n;
				}

				@Override
				public int read() throws IOException {
					final int c = super.read();
					if (c >= 0) {
						read[0]++;
					}
					return c;
				}
			})) {
				ZipEntry entry;
				final byte[] buffer = new byte[8192];
				while (!cancelled && (entry = zip.getNextEntry()) != null) {
					final File out = new File(target, entry.getName()).getCanonicalFile();
					if (!out.toPath().startsWith(target.getCanonicalFile().toPath())) {
						throw new IOException("entry outside the target folder: " + entry.getName());
					}
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(out)) {
						int n;
						while (!cancelled && (n = zip.read(buffer)) > 0) {
							os.write(buffer, 0, n);
							unpacked += n;
							report(size > 0 ? (int) Math.min(99, read[0] * 100 / size) : 99);
						}
					}
					entries++;
					print("install " + resource + " unpacked " + entry.getName());
				}
			}
			if (entries == 0 && !cancelled) {
				throw new IOException("the uploaded file is no zip archive or is empty");
			}
			report(100);
			final JsonObject summary = new JsonObject();
			summary.addProperty("status", STATUS_OK);
			summary.addProperty("progress", 100);
			summary.addProperty("bytes", size);
			summary.addProperty("entries", entries);
			summary.addProperty("unpackedBytes", unpacked);
			return summary;
		}

		/** Sends a progress push when the percentage has changed. */
		private void report(final int percent) {
			synchronized (this) {
				if (percent == progress || cancelled) {
					return;
				}
				progress = percent;
			}
			for (final DeviceSocket socket : sockets()) {
				socket.send(resource, STATUS_OK, progressData(percent));
			}
			if (stepMs > 0) {
				try {
					Thread.sleep(stepMs);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private static JsonObject progressData(final int percent) {
		final JsonObject data = new JsonObject();
		data.addProperty("progress", percent);
		return data;
	}
}
