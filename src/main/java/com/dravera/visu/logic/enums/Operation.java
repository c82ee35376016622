/*
 * Names the broad kinds of operation, from basic record handling to clipboard, licensing and help.
 */
package com.dravera.visu.logic.enums;

public enum Operation {
    CREATE,
    READ,
    UPDATE,
    DELETE,
    SAVE,
    CLOSE,
    SAVEAS,
    REFRESH,
    LOG,
    VALIDATE,
    COPY,
    CUT,
    PASTE,
    ADD,
    GETFILTEREDVARIABLES,
    LICENSING,
    SHOWHELPDIALOG,
    SHOW, EXPORT, IMPORT
}
