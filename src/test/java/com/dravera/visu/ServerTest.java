/*
 * Starts a separate ProjectController's HTTP and WebSocket servers on free ports, reads the build
 * info over a real WebSocket, and checks that both servers stop once the only client closes.
 * Backend.controller() must run first, because it creates the config, the data folder and the
 * settings file. The test then rewrites that file to choose the ports, and restores it. freePort
 * picks the ports, listening probes them, and Client collects incoming messages in a queue that
 * the test thread polls with timeouts.
 */
package com.dravera.visu;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.servers.Backend;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.dravera.visu.logic.servers.Backend.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's own servers: a controller of its own (not the shared Backend one) starts the HTTP
 * and WebSocket servers, and a client talks to it over the real WebSocket. When its last client
 * leaves, that controller shuts its servers down.
 */
class ServerTest {

    /**
     * Binding to port 0 lets the OS choose an unused port; the socket closes on return and only
     * the number is kept.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * A successful TCP connect means something accepts on the port; any IOException, such as a
     * refused connection, counts as not listening.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A client that keeps what it is sent. */
    private static final class Client implements WebSocket.OnTextMessage {
        /**
         * onMessage runs on the client's thread, so a blocking queue lets the test thread wait
         * with a timeout instead of sleeping.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        /**
         * Nothing to do here: the test takes the connection from the future that open returns.
         */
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
    void readBuildInfoThroughTheWebSocketThenShutDownWithTheLastClient() throws Exception {
        // Config, data folder and settings file as the start makes them.
        Backend.controller();
        // A port in use would end the JVM (the server runners exit): the settings file names free
        // ones while this controller is built, then gets back what it held.
        int httpPort = freePort();
        // Both are probed before the controller is built, so the controller's servers can bind
        // them.
        int websocketPort = freePort();
        Path settings = Path.of(ApplicationPaths.getSettingsFilePath());
        // Kept verbatim so the finally block can restore the exact content, whatever happens in
        // between.
        String before = Files.readString(settings);
        ProjectController controller;
        try {
            Files.writeString(settings, "http_port=" + httpPort + "\nwebsocket_port=" + websocketPort + "\n");
            // Re-reads the file so the constructor below sees the chosen ports.
            PortConfig.loadPreferences();
            controller = new ProjectController();
        } finally {
            // Restored and reloaded so the shared Backend and later tests see their original
            // ports; the assertions below rely on this controller keeping the ports it read when
            // it was built.
            Files.writeString(settings, before);
            PortConfig.loadPreferences();
        }

        WebSocketClientFactory factory = new WebSocketClientFactory();
        // The factory must be started before it can hand out clients.
        factory.start();
        try {
            controller.connect(false);
            assertTrue(listening(httpPort));
            URI uri = URI.create("ws://localhost:" + websocketPort + "/");

            // Another sub-protocol gets no socket.
            WebSocketClient other = factory.newWebSocketClient();
            // The server refuses this sub-protocol during the handshake, so the future fails and
            // get wraps that as ExecutionException within 10 seconds.
            other.setProtocol("builderserver");
            assertThrows(ExecutionException.class, () -> other.open(uri, new Client()).get(10, TimeUnit.SECONDS));

            WebSocketClient client = factory.newWebSocketClient();
            client.setProtocol("visu");
            Client gui = new Client();
            WebSocket.Connection connection = client.open(uri, gui).get(10, TimeUnit.SECONDS);
            connection.sendMessage("{\"header\":{\"method\":\"read\",\"resource\":\"buildinfo\",\"version\":\"1.0\",\"request_id\":\"1\"},\"data\":{}}");
            JsonObject reply = null;
            // Other messages may arrive before the reply, so each is skipped until one carries
            // request_id "1"; the loop also ends when 10 seconds pass with no message, leaving
            // reply null.
            for (String message; reply == null && (message = gui.messages.poll(10, TimeUnit.SECONDS)) != null; ) {
                JsonObject json = json(message);
                if (json.getAsJsonObject("header").has("request_id") && json.getAsJsonObject("header").get("request_id").getAsString().equals("1")) {
                    reply = json;
                }
            }
            assertNotNull(reply, "no reply to read buildinfo");
            assertEquals(200, reply.getAsJsonObject("header").get("status").getAsInt());
            // The data is compared as parsed JSON, so key order does not matter; preRelease and
            // debugMode are written unquoted as booleans.
            assertEquals(json("{\"buildBranch\":\"" + ConfigFileConstants.getBuildBranch() + "\",\"buildVersion\":\""
                    + ConfigFileConstants.getBuildVersion() + "\",\"buildNumber\":\"" + ConfigFileConstants.getBuildNumber()
                    + "\",\"buildType\":\"" + ConfigFileConstants.getBuildType() + "\",\"preRelease\":" + ConfigFileConstants.isPreRelease()
                    + ",\"gitHash\":\"" + ConfigFileConstants.getGitHash() + "\",\"debugMode\":" + ConfigFileConstants.isUiDebugMode() + "}"),
                    reply.get("data"));

            // The last client leaves: the servers go down.
            connection.close();
            // Polls at most 100 times, 100 ms apart (about 10 seconds), until both ports refuse
            // connections.
            for (int i = 0; i < 100 && (listening(websocketPort) || listening(httpPort)); i++) {
                Thread.sleep(100);
            }
            assertTrue(!listening(websocketPort) && !listening(httpPort), "servers still up");
        } finally {
            // Runs even when an assertion fails, so the servers and client threads do not outlive
            // the test.
            controller.shutdown();
            factory.stop();
        }
    }
}
