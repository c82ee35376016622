/*
 * Wraps each unit account from PasUnitManager.getAllUnitAccounts(true) in a LicenseInfo and
 * returns them as a list. The list keeps the order the manager yields, and no accounts gives an
 * empty list.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.licensing.PasUnitManager;
import com.dravera.visu.licensing.UnitAccount;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving all Visu Builder Licensing Info
 */
public final class LicensingListCommand extends SimpleCommand {

    public LicensingListCommand(VisuAction action, UUID caller, ProjectController controller,
                              Map<String, Object> parameters) {
        super(action, caller, controller, parameters);
    }

    @Override
    public void execute() {
        List<LicenseInfo> list =  new LinkedList<>();
        // Accounts are wrapped rather than returned directly, so the response carries the
        // LicenseInfo form of each one.
        for(UnitAccount account : PasUnitManager.getAllUnitAccounts(true)) {
            list.add(new LicenseInfo(account));
        }
        putData(list);
        succeed();
    }
}
