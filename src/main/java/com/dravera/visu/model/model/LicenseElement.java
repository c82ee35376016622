package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.license.LicenseSectionCodec;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.licensing.LicensedProject;

/**
 * Class representation of license objects inside visualization definitions.
 *
 */
public final class LicenseElement extends ModelItem {
    protected static final VisuObjectType LICENSE_TYPE = VisuObjectType.LICENSE;
    private static final String DATA_KEY = "data";
    private static final String LICENSE_NAME = "License";

    private String data;

    /**
     * Transient, so it is not serialized; it is rebuilt from the encoded data in readFields.
     */
    private transient LicensedProject licensing;

    public LicenseElement() {
        super(LICENSE_TYPE);
    }

    public LicenseElement(LicenseInfo license) {
        super(LICENSE_TYPE, LICENSE_NAME, VisuUtils.newUuid());
        licensing = new LicensedProject(license);
        // The license id is used as the section key when the element is first created.
        data = LicenseSectionCodec.encodeLicenseSection(license.getId(), licensing);
    }

    public LicensedProject getLicensing() {
        return licensing;
    }

    public void renew() {
        // Re-encodes with the project id rather than the license id, then enables the element
        // again.
        data = LicenseSectionCodec.encodeLicenseSection(licensing.getProjectUUID(), licensing);
        setEnabled(true);
    }

    @Override
    protected void readFields(JsonObject json) throws ChainedException {
        super.readFields(json);

        try {
            data = JsonAccessor.getString(json, DATA_KEY);
            // Decoding needs the owning project, so the element should be attached before its
            // fields are read.
            licensing = LicenseSectionCodec.decodeLicenseSection(VisuUtils.toProject(this), data);
        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
        }
    }

    /**
     * The credit is added first and then encoded, so data always follows the updated ledger.
     */
    public void applyLicense(LicenseInfo license, long licenseUTCExpirationTS, String licenseProfile) {
        licensing.addCredit(license, licenseUTCExpirationTS, licenseProfile);
        renew();
    }

    /**
     * Gets the total time (accumulated over all items) that this project is licensed for
     *
     * @return The timestamp after which this project is no longer valid, in milliseconds.
     */
    public long getExpiryTime() {
        // The ledger total is the expiry time in milliseconds.
        return licensing.getLedgerTotal();
    }

    /**
     * Checks if the project is considered licensed by the given time
     *
     * @param utcUnixTimestampInMilliseconds The time to check if this license is valid
     * @return True if this item is valid at the given time, false otherwise
     */
    public boolean isValidAt(long utcUnixTimestampInMilliseconds) {
        // Inclusive: a check at exactly the expiry millisecond still counts as licensed.
        return getExpiryTime() >= utcUnixTimestampInMilliseconds;
    }
}
