/*
 * Returns the connection manager's state as the only element of a list, for callers that expect
 * list data instead of the single object.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the clipboard state of the connection manager as a list
 */
public final class LicenseDataListCommand extends SimpleCommand {

    public LicenseDataListCommand(VisuAction action, UUID caller, ProjectController controller,
                              Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        // A new list is built on every call, so the response holds its own list containing exactly
        // one state object.
        List<Object> list =  new LinkedList<>();
        list.add(getController().getConnectionManager().getState());
        putData(list);
        succeed();
    }
}
