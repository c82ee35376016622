/*
 * Returns the project's system variable list: execute serializes
 * getProjectModel().getSystemVariableList() into the payload with a ChildrenExclusionStrategy and
 * succeeds. It needs no extra parameters, runs asynchronously, cannot be canceled, and has empty
 * prepare and rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.Map;
import java.util.UUID;

public final class GetAllEntries extends ProjectCommand {

    public GetAllEntries(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void execute() {
        // There is no empty or null check, so success is reported for whatever the model returns.
        this.putData(getProjectModel().getSystemVariableList(), new ChildrenExclusionStrategy());
        succeed();
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }
}
