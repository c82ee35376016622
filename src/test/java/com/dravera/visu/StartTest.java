/*
 * Runs one full application start and checks it end to end. A settings file naming two free ports
 * is written, Application.main runs, and the settings file is then put back as it was. The test
 * checks that the HTTP port accepts connections and that the lock file is held. Over a Jetty
 * WebSocket it expects a handshake with a foreign sub-protocol to fail, reads the build
 * information with the "visu" sub-protocol and picks the reply out by its request id. Closing that
 * connection must free both ports and the lock within about ten seconds.
 */
package com.dravera.visu;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.logic.controllers.ProjectController;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.dravera.visu.logic.servers.Backend.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The start as the README gives it: Application.main with dev_mode and no_browser brings up the
 * configuration, file logging, the instance lock and both servers; a client gets the build
 * information over the WebSocket, and when that last client leaves the backend shuts down and
 * releases its lock.
 */
class StartTest {

    /**
     * Binding port 0 lets the operating system pick an unused port; the socket is closed on
     * return, so only the number is handed on for the application to bind.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A completed TCP connect to localhost counts as listening; any IOException, such as a refused
     * connection, counts as not listening.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Locking goes through a channel of its own. tryLock returns null when another process holds
     * the file, and OverlappingFileLockException comes when this JVM already holds an overlapping
     * lock, as an in-process application would. Both count as locked. A lock this method does get
     * is released again by try-with-resources.
     */
    private static boolean locked(Path lock) throws IOException {
        try (FileChannel channel = FileChannel.open(lock, StandardOpenOption.WRITE); FileLock held = channel.tryLock()) {
            return held == null;
        } catch (OverlappingFileLockException e) {
            return true;
        }
    }

    /** A client that keeps what it is sent. */
    private static final class Client implements WebSocket.OnTextMessage {
        /**
         * The WebSocket reader thread fills this queue and the test drains it with timed polls;
         * the queue is unbounded, so add never blocks the reader.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        @Override
        public void onOpen(Connection connection) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onClose(int closeCode, String message) {
        }
    }

    @Test
    @Timeout(90)
    void startServesBuildInfoAndShutsDownWithTheLastClient() throws Exception {
        // The settings file names free ports, so the start needs none of the defaults; it gets
        // back what it held afterwards.
        ConfigFileConstants.load(Application.CONFIG_FILE_PATH, true, false);
        // Creates the data folder before any path under it is read or written.
        Application.createDirectories(ConfigFileConstants.getDataFolder());
        Path settings = Path.of(ApplicationPaths.getSettingsFilePath());
        // The log path is a pattern; putting 0 in place of %g names the first file of that
        // pattern, whose size is compared before and after the start.
        Path log = Path.of(ApplicationPaths.getLogFilePath().replace("%g", "0"));
        // A null here means no settings file existed, so the finally block deletes it rather than
        // writing the old content back.
        String before = Files.exists(settings) ? Files.readString(settings) : null;
        long logged = Files.exists(log) ? Files.size(log) : 0;
        int httpPort = freePort();
        int websocketPort = freePort();
        // For the length of the start the settings file holds only the two ports, replacing
        // whatever it held before.
        Files.writeString(settings, "http_port=" + httpPort + "\nwebsocket_port=" + websocketPort + "\n");
        try {
            // The test goes on only after main returns, so the servers must keep running on other
            // threads; the finally block restores the settings even when main throws.
            Application.main(new String[] {"dev_mode", "no_browser"});
        } finally {
            if (before == null) {
                Files.delete(settings);
            } else {
                Files.writeString(settings, before);
            }
        }
        Path lock = Path.of(ProjectController.LOCK_FILE_PATH);
        assertTrue(listening(httpPort));
        assertTrue(locked(lock));

        WebSocketClientFactory factory = new WebSocketClientFactory();
        factory.start();
        try {
            URI uri = URI.create("ws://localhost:" + websocketPort + "/");
            // Another sub-protocol gets no socket.
            WebSocketClient other = factory.newWebSocketClient();
            other.setProtocol("builderserver");
            // The refused handshake fails the future, and get wraps the cause in an
            // ExecutionException; a TimeoutException would instead fail the assertion.
            assertThrows(ExecutionException.class, () -> other.open(uri, new Client()).get(10, TimeUnit.SECONDS));

            WebSocketClient client = factory.newWebSocketClient();
            client.setProtocol("visu");
            Client gui = new Client();
            WebSocket.Connection connection = client.open(uri, gui).get(10, TimeUnit.SECONDS);
            // The request envelope is a header with method, resource, version and request_id "1",
            // and an empty data object.
            connection.sendMessage("{\"header\":{\"method\":\"read\",\"resource\":\"buildinfo\",\"version\":\"1.0\",\"request_id\":\"1\"},\"data\":{}}");
            JsonObject reply = null;
            // Each poll waits up to 10 seconds. Messages that lack request_id "1", such as other
            // traffic the server sends, are skipped. The loop ends when the reply is found or when
            // a poll times out and returns null.
            for (String message; reply == null && (message = gui.messages.poll(10, TimeUnit.SECONDS)) != null; ) {
                JsonObject json = json(message);
                if (json.getAsJsonObject("header").has("request_id") && json.getAsJsonObject("header").get("request_id").getAsString().equals("1")) {
                    reply = json;
                }
            }
            assertNotNull(reply, "no reply to read buildinfo");
            assertEquals(200, reply.getAsJsonObject("header").get("status").getAsInt());
            // JsonObject equality compares members by name and value, whatever their order.
            assertEquals(json("{\"buildBranch\":\"local\",\"buildVersion\":\"0.1.0\",\"buildNumber\":\"0\",\"buildType\":\"dev\","
                    + "\"preRelease\":true,\"gitHash\":\"none\",\"debugMode\":false}"), reply.get("data"));
            // The log must have grown past the size taken before the start, proving that this run
            // wrote to it.
            assertTrue(Files.size(log) > logged, "nothing logged to " + log);

            // The last client leaves: the servers go down and the lock is released.
            connection.close();
            // Checks up to 100 times, 100 ms apart, until both ports refuse connections and the
            // lock is free.
            for (int i = 0; i < 100 && (listening(websocketPort) || listening(httpPort) || locked(lock)); i++) {
                Thread.sleep(100);
            }
            assertFalse(listening(websocketPort) || listening(httpPort), "servers still up");
            assertFalse(locked(lock), "instance lock still held");
        } finally {
            // Stopping the factory in finally ends the client threads even when an assertion has
            // failed.
            factory.stop();
        }
    }
}
