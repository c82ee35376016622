package com.dravera.visu.model.model;

import java.util.UUID;

/**
 * Represents a software license or license activation
 */
public interface LicenseInfo {

    /**
     * Uniquely identifies this activation
     * @return The id of this activation
     */
    public UUID getId();

    /**
     * Defines the type of software being licensed
     * @return The software title
     */
    public String getName();

    /**
     * Return the expiry timestamp of this activation
     * @return The timestamp in milliseconds, after which the license is no longer valid
     */
    public long getTimestamp();

}
