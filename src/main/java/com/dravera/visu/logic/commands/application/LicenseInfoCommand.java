package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.license.AccountMovementStore;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving data account movements related to PAS Units Licensing
 */
public class LicenseInfoCommand extends SimpleCommand {

    public LicenseInfoCommand(VisuAction action, UUID caller, ProjectController controller, Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        // add all account movements to response body
        putData(AccountMovementStore.getAccountMovements());
        // The response body holds every account movement the store has; no filtering or paging
        // happens here.
        succeed();
    }
}
