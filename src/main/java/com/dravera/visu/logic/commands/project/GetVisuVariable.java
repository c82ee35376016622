/*
 * Returns one variable from the project's variables container, looked up by the required
 * "visuVariableUUID" parameter and serialized with a ChildrenExclusionStrategy. An id the
 * container does not know fails with 400. The command is asynchronous, not cancelable, and has
 * empty prepare and rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Variable;

import java.util.Map;
import java.util.UUID;

public final class GetVisuVariable extends ProjectCommand {

    public GetVisuVariable(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
    public boolean isValid() {
        // Presence of the UUID is the only extra condition; existence is decided by
        // getVariableById in execute.
        return super.isValid() && getUuidParam("visuVariableUUID") != null;
    }

    @Override
    public void execute() {
        final Variable visuVar = getProjectModel().getVariablesContainer().getVariableById(getUuidParam("visuVariableUUID"));
        if (visuVar != null) {
            this.putData(visuVar, new ChildrenExclusionStrategy());
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }

}
