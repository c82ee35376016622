/*
 * Returns the definitions the project controller currently holds as response data, then marks
 * success. It takes no parameters.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the definitions held by the controller
 */
public final class ProjectCommand extends SimpleCommand {

    public ProjectCommand(VisuAction action, UUID caller, ProjectController controller,
                          Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        // The controller's definitions go straight to putData with no filtering here.
        putData(getController().getDefinitions());
        succeed();
    }
}
