package com.dravera.visu.logic.commands.server;

import com.google.gson.JsonObject;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.PushCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * The {@link Command} that answers with a new UUID. Derived from the {@link PushCommand} class.
 */
public final class ServerUuidCommand extends PushCommand {

  /**
   * Class constructor specifying the super class constructor only.
   */
  public ServerUuidCommand(VisuAction action, UUID id, ProjectController controller, Map<String, Object> params) {
    super(action, id, controller, params);
  }

  /**
   * Puts property "uuid" from {@link VisuUtils#newUuid()} into the data and completes the command.
   */
  @Override
  public void execute() {
    // The UUID is sent as its string form under the key "uuid", so receivers read a text property
    // rather than a nested object.
    JsonObject data = new JsonObject();
    data.addProperty("uuid", VisuUtils.newUuid().toString());
    putData(data);

    // Completion is signalled only after the data has been put, so the answer carries the UUID.
    succeed();
  }

}
