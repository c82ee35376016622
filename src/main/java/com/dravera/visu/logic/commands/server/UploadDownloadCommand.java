package com.dravera.visu.logic.commands.server;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.ProjectArchive;
import com.dravera.visu.logic.commands.PushCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

/**
 * The {@link Command} that uploads a project download to a server. Derived from the {@link PushCommand} class.
 */
public final class UploadDownloadCommand extends PushCommand {

  private static final String httpPrefix = "http://";
  private static final String filePartName = "file";

  /**
   * Class constructor specifying the super class only.
   */
  public UploadDownloadCommand(VisuAction action, UUID id, ProjectController controller, Map<String, Object> params) {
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
        && getIntegerParam("websocketPort") != null
        && getIntegerParam("httpPort") != null;
  }

  /**
   * Stores the download time in the current project, zips the project and posts it to the server given by the pre validated
   * parameters, then starts a websocket client for the download via the executing {@link ProjectController}.<br>
   * <br>
   * Following error codes can be sent:<br>
   * Fails with error code "400", if there is no current {@link ProjectSession}.<br>
   * Fails with error code "450", if the destination URI is unknown.<br>
   * Fails with error code "451", if an IOException occured.<br>
   */
  @Override
  public void execute() {
    ProjectController projectController = getController();
    ProjectSession currentProjectSession = projectController.getCurrentProject();

    if (currentProjectSession != null) {
      Project curProject = currentProjectSession.getProject();
      // The download date is set before the zip is built, so the archive carries the new date; it
      // stays set even if a later step fails.
      curProject.setLastDownloadDate(System.currentTimeMillis());

      try {
        UUID downloadUid = getUuidParam("downloadUUID");
        // This path must match the one built by the open download command so that both clients
        // address the same download.
        String relativeToProjects = ResourceType.PROJECTS.toString().toLowerCase()
            + "/" + getUuidParam("projectUUID") + "/"
            + ResourceType.DOWNLOADS.toString().toLowerCase() + "/" + downloadUid;
        // Both URIs are built before zipping, so a bad ip fails with 450 without creating an
        // archive.
        URI serverUri = new URIBuilder(new URI("ws://" + getStringParam("ip"))).setPort(getIntegerParam("websocketPort")).build();

        File projectZip = ProjectArchive.createProjectZip(projectController, curProject);

        // The upload goes over plain HTTP to httpPort at path /download, while progress uses the
        // websocket port; the two ports are validated separately.
        HttpPost postRequest =
            new HttpPost(httpPrefix + getStringParam("ip") + ":" + getIntegerParam("httpPort").intValue() + "/download");
        // The archive is sent as a multipart part named by filePartName, which the receiving
        // server must expect.
        postRequest.setEntity(MultipartEntityBuilder.create().addPart(filePartName, new FileBody(projectZip)).build());

        // The controller owns the post request and the websocket client from here; succeed only
        // reports that the transfer was started.
        getController().startUpdateClient(downloadUid, relativeToProjects, postRequest, serverUri,
            PushCommand.createPushMessage(Operation.CREATE, relativeToProjects));

        succeed();
      } catch (URISyntaxException e) {
        ExceptionReporter.reportException(e);
        fail(450);
      } catch (IOException e) {
        ExceptionReporter.reportException(e);
        // Error code 451 covers IO failures while creating the project zip.
        fail(451);
      }
    } else {
      // Error code 400 is sent when no project is open, because there is nothing to zip.
      fail(400);
    }
  }

}
