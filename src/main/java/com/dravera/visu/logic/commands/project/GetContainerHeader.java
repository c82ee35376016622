/*
 * Looks up a screen by the containerUUID parameter and, when found, puts its tiles into the
 * response through putData with a ChildrenExclusionStrategy; otherwise it fails with code 400. The
 * command reports itself as asynchronous and not cancelable, and its prepare and rollback steps do
 * nothing.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.AbstractScreen;

import java.util.Map;
import java.util.UUID;

public final class GetContainerHeader extends ProjectCommand {

    public GetContainerHeader(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
        // Rejects the command up front when containerUUID is missing, so execute always has a UUID
        // to look up.
        return super.isValid() && getUuidParam("containerUUID") != null;
    }

    @Override
    public void execute() {
        // The lookup asks the variable tracker for an AbstractScreen, so a UUID that belongs to
        // another type is treated like an unknown one.
        final AbstractScreen container = getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("containerUUID"), AbstractScreen.class);
        if (container != null) {
            this.putData(container.getTiles(), new ChildrenExclusionStrategy());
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
