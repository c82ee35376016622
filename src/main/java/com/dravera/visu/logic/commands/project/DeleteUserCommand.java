/*
 * Removes one user account from the open project. isValid requires a UUID in userUUID. execute
 * checks that the user exists before removing it, so an unknown UUID reports code 400. prepare and
 * rollback do nothing.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Project;

import java.util.Map;
import java.util.UUID;

/**
 * Deletes the user account selected by "userUUID".
 */
public final class DeleteUserCommand extends ProjectCommand {

    public DeleteUserCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        // The parameter is checked only after the base validation passes.
        return super.isValid() && getUuidParam("userUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        // An unknown user UUID fails with code 400.
        if (project.getUserByUuid(getUuidParam("userUUID")) != null) {
            project.removeUserByUuid(getUuidParam("userUUID"));
            // Success is reported only after the removal.
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
