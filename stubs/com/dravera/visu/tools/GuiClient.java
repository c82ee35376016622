package com.dravera.visu.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for the browser GUI, which is not part of this repository: a command-line client of the
 * backend's WebSocket (sub-protocol {@code visu}).
 * <p>
 * Connects once to {@code ws://<host>:<port>/}, then reads requests from standard input, one JSON
 * object a line, and sends them one at a time: each request waits for its reply (the message whose
 * {@code header.request_id} equals the request's, or a reply without a request_id, which is how a
 * parse error is answered) before the next one goes out. Every message received, replies and pushes
 * ({@code request_id "push"}) alike, is printed to standard output, one a line. Blank lines and
 * lines starting with {@code #} are skipped; {@code sleep <ms>} pauses. When the input ends it waits
 * the settle time for trailing pushes, then closes.
 * <p>
 * Usage: {@code java -cp <classes>:<deps>/* com.dravera.visu.tools.GuiClient [port=45454] [settleMs=2000]}
 * <br>System properties: {@code gui.host} (localhost), {@code gui.timeoutMs} (60000, per reply).
 * <br>Exit code: 0, or 1 if a reply timed out, or 2 if the connection failed or was lost.
 */
public final class GuiClient {

	private static final String PROTOCOL = "visu";

	private final Object lock = new Object();

	/** The request_id waited for, or null for a request sent without one. Guarded by lock. */
	private String awaitedId;

	/** Whether a request is outstanding. Guarded by lock. */
	private boolean awaiting;

	/** Guarded by lock. */
	private boolean closed;

	private GuiClient() {
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 45454;
		final long settleMs = args.length > 1 ? Long.parseLong(args[1]) : Long.getLong("gui.settleMs", 2000L);
		final long timeoutMs = Long.getLong("gui.timeoutMs", 60000L);
		final String host = System.getProperty("gui.host", "localhost");
		System.exit(new GuiClient().run(URI.create("ws://" + host + ":" + port + "/"), settleMs, timeoutMs));
	}

	private int run(final URI uri, final long settleMs, final long timeoutMs) throws Exception {
		final WebSocketClientFactory factory = new WebSocketClientFactory();
		factory.start();
		int exitCode = 0;
		try {
			final WebSocketClient client = factory.newWebSocketClient();
			client.setProtocol(PROTOCOL);
			client.setMaxIdleTime(-1);
			client.setMaxTextMessageSize(Integer.MAX_VALUE);
			final WebSocket.Connection connection;
			try {
				connection = client.open(uri, new Listener()).get(20000L, TimeUnit.MILLISECONDS);
			} catch (final Exception e) {
				System.err.println("gui: cannot connect to " + uri + ": " + e);
				return 2;
			}
			final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("sleep ")) {
					Thread.sleep(Long.parseLong(line.substring(6).trim()));
					continue;
				}
				synchronized (lock) {
					if (closed) {
						System.err.println("gui: connection lost");
						return 2;
					}
					awaitedId = requestIdOf(line);
					awaiting = true;
				}
				connection.sendMessage(line);
				if (!awaitReply(timeoutMs)) {
					synchronized (lock) {
						if (closed) {
							System.err.println("gui: connection lost");
							return 2;
						}
						awaiting = false;
					}
					System.err.println("gui: no reply within " + timeoutMs + " ms to " + line);
					exitCode = 1;
				}
			}
			Thread.sleep(settleMs);
			synchronized (lock) {
				if (closed) {
					System.err.println("gui: connection lost");
					return 2;
				}
			}
			connection.close();
		} finally {
			factory.stop();
		}
		return exitCode;
	}

	/**
	 * @return true once the outstanding request is answered, false on timeout or a lost connection.
	 */
	private boolean awaitReply(final long timeoutMs) throws InterruptedException {
		final long end = System.currentTimeMillis() + timeoutMs;
		synchronized (lock) {
			long left;
			while (awaiting && !closed && (left = end - System.currentTimeMillis()) > 0) {
				lock.wait(left);
			}
			return !awaiting;
		}
	}

	/** The header's request_id of a JSON message, or null if it has none or is not JSON. */
	private static String requestIdOf(final String message) {
		try {
			final JsonElement json = JsonParser.parseString(message);
			if (json.isJsonObject() && json.getAsJsonObject().has("header")
					&& json.getAsJsonObject().get("header").isJsonObject()) {
				final JsonObject header = json.getAsJsonObject().getAsJsonObject("header");
				if (header.has("request_id") && !header.get("request_id").isJsonNull()) {
					return header.get("request_id").getAsString();
				}
			}
		} catch (final RuntimeException e) {
			// not JSON: no request_id
		}
		return null;
	}

	/** Whether the message is a reply (an object with a header) to the outstanding request. */
	private boolean isReply(final String message) {
		final String id = requestIdOf(message);
		if (id == null) {
			try {
				final JsonElement json = JsonParser.parseString(message);
				return json.isJsonObject() && json.getAsJsonObject().has("header");
			} catch (final RuntimeException e) {
				return false;
			}
		}
		return id.equals(awaitedId);
	}

	private static String oneLine(final String message) {
		if (message.indexOf('\n') < 0 && message.indexOf('\r') < 0) {
			return message;
		}
		try {
			return JsonParser.parseString(message).toString();
		} catch (final RuntimeException e) {
			return message.replace('\r', ' ').replace('\n', ' ');
		}
	}

	private final class Listener implements WebSocket.OnTextMessage {

		@Override
		public void onOpen(final Connection connection) {
			System.err.println("gui: connected, protocol " + connection.getProtocol());
		}

		@Override
		public void onMessage(final String message) {
			synchronized (System.out) {
				System.out.println(oneLine(message));
				System.out.flush();
			}
			synchronized (lock) {
				if (awaiting && isReply(message)) {
					awaiting = false;
					lock.notifyAll();
				}
			}
		}

		@Override
		public void onClose(final int closeCode, final String message) {
			synchronized (lock) {
				closed = true;
				lock.notifyAll();
			}
			System.err.println("gui: closed " + closeCode + (message != null ? " " + message : ""));
		}
	}
}
