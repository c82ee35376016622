/*
 * Validates that a "uuids" UUID collection parameter is present, then runs the inherited
 * loadModels step asynchronously without cancel support. A ClipboardAddException from that step is
 * reported and ends the command with failure code 351. prepare and rollback are empty.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.exceptions.ClipboardAddException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

public final class CopyCommand extends BaseModelsCommand {

    public CopyCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
        // The command is invalid on top of the base checks when getUuidCollectionParam("uuids")
        // yields null.
        return super.isValid() && getUuidCollectionParam("uuids") != null;
    }

    @Override
    public void execute() {
        try {
            loadModels();
        } catch (ClipboardAddException e) {
            ExceptionReporter.reportException(e);
            this.fail(351);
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
