package com.dravera.visu.logic.commands.server;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.commands.PushCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.logic.enums.VisuAction;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.utils.URIBuilder;

/**
 * The {@link Command} that opens a download. Derived from the {@link PushCommand} class.
 */
public final class OpenDownloadCommand extends PushCommand {

  /**
   * Class constructor specifying the super class only.
   */
  public OpenDownloadCommand(VisuAction action, UUID id, ProjectController controller, Map<String, Object> params) {
    super(action, id, controller, params);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isValid() {
    return super.isValid()
        && getUuidParam("downloadUUID") != null
        && getStringParam("ip") != null
        && getIntegerParam("websocketPort") != null;
  }

  /**
   * Tries to open a websocket client with a path relative to a projects downloads directory (projects/{projectUid}/downloads/
   * {downloadUid}). Fails with error code "450" if an URISyntaxException occured.
   */
  @Override
  public void execute() {
    try {
      UUID downloadUid = getUuidParam("downloadUUID");
      // The path takes the form projects/{projectUUID}/downloads/{downloadUUID}; projectUUID is
      // not checked by isValid, so a missing value is concatenated as it is.
      String relativeToProjects = ResourceType.PROJECTS.toString().toLowerCase()
          + "/" + getUuidParam("projectUUID") + "/"
          + ResourceType.DOWNLOADS.toString().toLowerCase() + "/" + downloadUid;
      // The ip parameter may hold only a host, because the port is always replaced by
      // websocketPort.
      URI serverUri = new URIBuilder(new URI("ws://" + getStringParam("ip"))).setPort(getIntegerParam("websocketPort")).build();

      // The push message names the same relative path, so the read client and its message refer to
      // one download.
      getController().startReadClient(downloadUid, relativeToProjects, serverUri,
          PushCommand.createPushMessage(Operation.READ, relativeToProjects));

      succeed();
    } catch (URISyntaxException e) {
      ExceptionReporter.reportException(e);
      // Error code 450 means the ip parameter could not be turned into a websocket URI.
      fail(450);
    }
  }

}
