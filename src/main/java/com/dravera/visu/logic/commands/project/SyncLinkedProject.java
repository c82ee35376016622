/*
 * Copies the linked project's export zip over the current project's file and reports the resulting
 * linked-project status. A failed copy is reported and marks the status FAILED, but the command
 * still succeeds. The client must read the outcome from the status in the payload.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.enums.SyncState;
import com.dravera.visu.model.model.Project;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class SyncLinkedProject extends ProjectCommand {

    public SyncLinkedProject(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    @Override
    public void execute() {
        Project project = getProjectModel();
        try {
            ProjectFiles.copyFile(VisuUtils.getExportZipPath(project.getLinkedProject()), project.getFileName());
            // Runs only after a successful copy, passing the current linked project back to its
            // own setter.
            project.setLinkedProject(project.getLinkedProject());
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
            project.setLinkedProjectStatus(SyncState.FAILED);
        }
        JsonObject jsonObject = new JsonObject();
        // The status is sent in its toString form whether the copy worked or not.
        jsonObject.addProperty("linkedProjectStatus", project.getLinkedProjectStatus().toString());
        putData(jsonObject);

        succeed();
    }

    @Override
    public void rollback() {
    }

}
