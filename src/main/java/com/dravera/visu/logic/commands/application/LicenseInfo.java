package com.dravera.visu.logic.commands.application;

import com.dravera.visu.licensing.UnitAccount;

/**
 * Holds a license's display name and unit count in a simple form.
 */
public class LicenseInfo {

	private String name;
	private int units;

	public LicenseInfo(final UnitAccount account) {

		this.name = account.getProductName() + " " + account.getLicenseType() + " - " + account.getSerialNumber();
		this.units = (int) account.getUnitCounter();
	}

	public String getName() {
		return name;
	}

	public int getUnits() {
		return units;
	}
}
