/*
 * Moves licensing units from a named unit account onto the current project. execute parses the
 * "data" parameter into a LicenseCreditRequest and finds the matching account with getRawParam. It
 * checks the balance and decrements it through PasUnitManager. It applies the credit to the
 * project license and ledger only when the balance fell by exactly the requested amount. The
 * response carries the license's expiry time.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonElement;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.licensing.LicenseException;
import com.dravera.visu.licensing.PasUnitManager;
import com.dravera.visu.licensing.UnitAccount;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.commands.application.LicenseInfo;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.license.AccountMovementStore;
import com.dravera.visu.model.model.licensing.LedgerEntry;
import com.dravera.visu.model.model.licensing.LedgerEntryType;

import java.util.Map;
import java.util.UUID;

public class LicenseCredit extends ProjectCommand {

    public LicenseCredit(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    /**
     * Scans the accounts from getAllUnitAccounts(true) in order and returns the first whose
     * LicenseInfo name equals accountName exactly, or null. accountName must not be null.
     */
    public static UnitAccount getRawParam(String accountName) {
        for (UnitAccount unitAccount : PasUnitManager.getAllUnitAccounts(true)) {
            if (accountName.equals(new LicenseInfo(unitAccount).getName())) {
                return unitAccount;
            }
        }
        return null;
    }

    @Override
    public void execute() {
        LicenseCreditRequest creditRequest = LicenseCreditRequest.fromJson2((JsonElement) this.getParams().get("data"));
        // Requests for fewer than one unit, or with a null or blank account name, fail with 480
        // before any account is touched.
        if (creditRequest.getUnits() >= 1 && creditRequest.getWibuAccountName() != null && !creditRequest.getWibuAccountName().trim().isEmpty()) {
            UnitAccount unitAccount = getRawParam(creditRequest.getWibuAccountName());
            if (unitAccount == null) {
                this.fail(482);
                return;
            }
            if (unitAccount.getUnitCounter() < creditRequest.getUnits()) {
                this.fail(481);
                return;
            }
            // Balance snapshot for the check after decrementing: with 10 units and 3 requested, a
            // counter of 7 afterwards gives 10 - 7 = 3, and the credit is applied.
            int beforeUnits = (int) unitAccount.getUnitCounter();
            try {
                PasUnitManager.decrementUnits(creditRequest.getUnits(), unitAccount);
            } catch (LicenseException e) {
                this.fail(480);
                ExceptionReporter.reportException(e);
                return;
            }
            // Credit the project only if the account balance dropped by exactly the requested units.
            if (beforeUnits - getRawParam(creditRequest.getWibuAccountName()).getUnitCounter() == creditRequest.getUnits()) {
                getProjectModel().getLicense().applyLicense(getProjectModel(), creditRequest.getUnits(), creditRequest.getWibuAccountName());
                AccountMovementStore.addEntry(new LedgerEntry(LedgerEntryType.PAS_UNITS_CREDIT, getProjectModel(), creditRequest.getWibuAccountName(), creditRequest.getUnits()));
            }
            // The expiry time is returned and success reported even when the balance check above
            // did not match and nothing was credited.
            this.putData(getProjectModel().getLicense().getExpiryTime());
            this.succeed();
        } else {
            this.fail(480);
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void rollback() {

    }
}
