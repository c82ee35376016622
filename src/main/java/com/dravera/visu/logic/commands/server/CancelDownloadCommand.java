package com.dravera.visu.logic.commands.server;

import com.dravera.visu.logic.commands.PushCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * The {@link Command} that cancels a download. Derived from the {@link PushCommand} class.
 */
public final class CancelDownloadCommand extends PushCommand {

  /**
   * Class constructor specifying the super class only.
   */
  public CancelDownloadCommand(VisuAction action, UUID id, ProjectController controller, Map<String, Object> params) {
    super(action, id, controller, params);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid() {
    // Only downloadUUID is checked; a command without a parseable UUID under that key never
    // reaches execute.
    return super.isValid()
        && getUuidParam("downloadUUID") != null;
  }

  /**
   * Stops the file transfer with uid downloadUUID.
   */
  @Override
  public void execute() {
    UUID downloadUid = getUuidParam("downloadUUID");
    // The UUID given here must match the one used when the transfer was started, since it is the
    // key for stopping it.
    getController().stopHttpPost(downloadUid);
    succeed();
  }

}
