/*
 * Switches the current project model to autosave, then calls notifySaved on the controller's
 * current project before reporting success. It needs no parameters, runs asynchronously, cannot be
 * canceled, and has empty prepare and rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

public final class RefreshProject extends ProjectCommand {

    public RefreshProject(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void execute() {
        this.getProjectModel().setAutoSave(true);
        this.getController().getCurrentProject().notifySaved();

        succeed();
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }

}
