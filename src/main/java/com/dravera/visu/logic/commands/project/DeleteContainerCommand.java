/*
 * Removes one screen from the open project. isValid requires a UUID in containerUUID. execute
 * looks the screen up first, so an unknown UUID reports code 400 instead of succeeding. prepare
 * and rollback do nothing.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Project;

import java.util.Map;
import java.util.UUID;

/**
 * Deletes the screen selected by "containerUUID".
 */
public final class DeleteContainerCommand extends ProjectCommand {

    public DeleteContainerCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        // The && stops at a failed base check, so the parameter is read only when super.isValid()
        // passes.
        return super.isValid() && getUuidParam("containerUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        // An unknown screen UUID fails with code 400.
        if (project.getScreenByUuid(getUuidParam("containerUUID")) != null) {
            project.removeScreenByUuid(getUuidParam("containerUUID"));
            // Success is reported only after the removal has run.
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
