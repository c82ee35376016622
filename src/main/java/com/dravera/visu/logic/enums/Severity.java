package com.dravera.visu.logic.enums;

/**
 * Declared from least to most severe, so ordinal order follows severity.
 */
public enum Severity {
    /**
     * Indicates code behavior as debug.
     */
    DEBUG(),

    /**
     * Indicates code behavior as information.
     */
    LOG(),

    /**
     * Indicates code behavior as information.
     */
    INFO(),

    /**
     * Indicates code behavior as warning.
     */
    WARNING(),

    /**
     * Indicates code behavior as error.
     */
    ERROR();
}
