/*
 * Carries a unit-credit request, an account name and a unit count, read from JSON by Gson.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class LicenseCreditRequest {
    private final String wibuAccountName;
    private final int units;

    public LicenseCreditRequest(String wibuAccountName, int units) {
        this.wibuAccountName = wibuAccountName;
        this.units = units;
    }

    public String getWibuAccountName() {
        return wibuAccountName;
    }

    public int getUnits() {
        return units;
    }

    /**
     * Gson fills the fields by their names "wibuAccountName" and "units". A missing units member
     * leaves 0, which LicenseCredit rejects.
     */
    public static LicenseCreditRequest fromJson2(JsonElement jsonElement) {
        return new Gson().fromJson(jsonElement, LicenseCreditRequest.class);
    }
}
