/*
 * Looks up one template by the required "containerUUID" parameter and returns it serialized with a
 * ChildrenExclusionStrategy. An unknown UUID ends in failure code 400. The command runs
 * asynchronously, is not cancelable, and keeps prepare and rollback empty.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.TemplateMargins;

import java.util.Map;
import java.util.UUID;

public final class GetContainer extends ProjectCommand {

    public GetContainer(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
        // Only the presence of the UUID is checked here; whether it names an existing template is
        // settled in execute.
        return super.isValid() && getUuidParam("containerUUID") != null;
    }

    @Override
    public void execute() {
        final TemplateMargins container = getProjectModel().getTemplateByUuid(getUuidParam("containerUUID"));
        if (container != null) {
            this.putData(container, new ChildrenExclusionStrategy());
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
