/*
 * Returns the controller's history of changed property values as response data and marks success.
 * No parameters are read.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the history of property values which were changed
 */
public final class PropertyListCommand extends SimpleCommand {

    public PropertyListCommand(VisuAction action, UUID caller, ProjectController controller,
                               Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        // The history is passed on as the controller holds it, with no filtering here.
        putData(getController().getHistory());
        succeed();
    }
}
