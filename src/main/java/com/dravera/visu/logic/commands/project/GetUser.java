/*
 * Returns one user account found by the required "userUUID" parameter, serialized with a
 * ChildrenExclusionStrategy. If getUserByUuid finds no account, the command fails with 400. It
 * runs asynchronously, cannot be canceled, and leaves prepare and rollback empty.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.UserAccount;

import java.util.Map;
import java.util.UUID;

public final class GetUser extends ProjectCommand {

    public GetUser(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
        // Validation only demands the parameter; a UUID with no matching user still passes here
        // and fails later in execute.
        return super.isValid() && getUuidParam("userUUID") != null;
    }

    @Override
    public void execute() {
        final UserAccount userAccount = getProjectModel().getUserByUuid(getUuidParam("userUUID"));
        if (userAccount != null) {
            this.putData(userAccount, new ChildrenExclusionStrategy());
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
