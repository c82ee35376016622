package com.dravera.visu.logic.servers;

import com.dravera.visu.Application;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.comms.CommandParser;
import com.dravera.visu.logic.controllers.ProjectController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.websocket.WebSocket;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The backend as Application builds it (developer mode: visu.ini from the classpath, the install
 * folder runtime/), without its servers. Requests go the way VisuWebSocket sends them:
 * CommandParser.dispatch, then ProjectController.executeCommand. One backend serves all tests.
 */
public final class Backend {
    private static ProjectController controller;
    private static final UUID SESSION = UUID.randomUUID();
    /** Every message the backend broadcasts to its clients. */
    public static final List<String> PUSHES = new CopyOnWriteArrayList<>();
    private static int requestId;

    private Backend() {
    }

    public static synchronized ProjectController controller() throws Exception {
        if (controller == null) {
            ConfigFileConstants.load(Application.CONFIG_FILE_PATH, true, false);
            Application.createDirectories(ConfigFileConstants.getDataFolder(), ApplicationPaths.getResourcesFolder());
            PortConfig.loadPreferences();
            controller = new ProjectController();
            // A client whose connection keeps what it is sent.
            new VisuWebSocket(controller).onOpen((WebSocket.Connection) Proxy.newProxyInstance(Backend.class.getClassLoader(),
                    new Class<?>[] {WebSocket.Connection.class}, (proxy, method, args) -> {
                        if (method.getName().equals("sendMessage") && args.length == 1) {
                            PUSHES.add((String) args[0]);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }));
        }
        return controller;
    }

    /** A reply: the status the client gets, and the data. */
    public record Reply(int status, JsonElement data) {
        public JsonObject object() {
            return data.getAsJsonObject();
        }
    }

    /**
     * Sends one request; data null leaves "data" out. A request that does not parse or is not
     * valid answers 400, as VisuWebSocket does.
     */
    public static Reply request(String method, String resource, JsonObject data) throws Exception {
        JsonObject header = new JsonObject();
        header.addProperty("method", method);
        header.addProperty("resource", resource);
        header.addProperty("version", "1.0");
        header.addProperty("request_id", Integer.toString(++requestId));
        JsonObject message = new JsonObject();
        message.add("header", header);
        if (data != null) {
            message.add("data", data);
        }
        Command command;
        try {
            command = CommandParser.dispatch(SESSION, controller(), message);
        } catch (Exception e) {
            return new Reply(400, new JsonObject());
        }
        if (!controller().executeCommand(command)) {
            return new Reply(400, new JsonObject());
        }
        return new Reply(command.getPriority(), command.getPayload().get("data"));
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Creates and opens a project named name in a new temporary folder, linked to the test
     * export in src/test/resources/linked, or to nothing.
     */
    public static JsonObject createProject(String name, boolean linked) throws Exception {
        Path location = Files.createTempDirectory("visu-test").resolve(name);
        JsonObject data = json("{\"pagePrefix\":\"Page\",\"screenResolution\":\"1280x800\",\"columns\":8,"
                + "\"rows\":6,\"deviceType\":\"PMI v507\",\"templatePrefix\":\"Template\",\"selectedStyle\":\"default\","
                + "\"description\":\"test project\"}");
        data.addProperty("name", name);
        data.addProperty("projectLocation", location.toString());
        data.addProperty("linkedProject", linked ? Path.of("src/test/resources/linked").toAbsolutePath().toString() : "");
        Reply reply = request("create", "projects", data);
        if (reply.status() != 200) {
            throw new IllegalStateException("create projects answered " + reply.status());
        }
        return reply.object();
    }
}
