package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the clipboard state of the connection manager
 */
public final class LicenseDataCommand extends SimpleCommand {

    public LicenseDataCommand(VisuAction action, UUID caller, ProjectController controller,
                              Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        // Returns the connection manager's clipboard state as a single object.
        putData(getController().getConnectionManager().getState());
        succeed();
    }
}
