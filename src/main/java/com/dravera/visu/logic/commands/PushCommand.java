/*
 * Base for push commands, which need a project UUID on top of their parent's checks, with a static
 * builder that serializes a header and null data into a JSON string.
 */
package com.dravera.visu.logic.commands;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

public abstract class PushCommand extends SimpleCommand {

    protected static final String WS_URL_PREFIX = "ws://";
    
    public PushCommand(VisuAction type, UUID uuid, ProjectController controller, Map<String, Object> params) {
        super(type, uuid, controller, params);
    }

    @Override
    public boolean isValid() {
        // Both the parent's checks and a projectUUID parameter must pass.
        return super.isValid() && (getUuidParam("projectUUID") != null);
    }

    public static final String createPushMessage(Operation op, String resource) {
        JsonObject header = new JsonObject();
        header.addProperty("resource", resource);
        // The method is the operation's toString lowercased, so a toString of "UPDATE" gives
        // "update".
        header.addProperty("method", op.toString().toLowerCase());
        header.addProperty("version", "1.0");
        header.addProperty("request_id", "push");
        JsonObject message = new JsonObject();
        message.add("header", header);
        // Adding null stores a JSON null, so the output contains "data":null.
        message.add("data", null);
        return message.toString();
    }
    
}
