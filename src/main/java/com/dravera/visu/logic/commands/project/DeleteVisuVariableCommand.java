/*
 * Removes one visu variable from the open project. isValid requires visuVariableUUID. execute
 * checks that the variable exists, removes it and then refreshes the project's datasets, reporting
 * code 400 for an unknown UUID. prepare and rollback are empty.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Project;

import java.util.Map;
import java.util.UUID;

/**
 * Deletes the visu variable selected by "visuVariableUUID" and refreshes the datasets that may have used it.
 */
public final class DeleteVisuVariableCommand extends ProjectCommand {

    public DeleteVisuVariableCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getUuidParam("visuVariableUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        // An unknown variable UUID fails with code 400.
        if (project.getVisuVariableByUuid(getUuidParam("visuVariableUUID")) != null) {
            project.removeVisuVariableByUuid(getUuidParam("visuVariableUUID"));
            // This runs after the removal, so the refresh works on a project that no longer holds
            // the variable.
            DatasetHelper.refreshValidDatasets(project);
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
