package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when the application does not know a project.
 */
public final class UnknownProjectException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 6637575747896371644L;

    @Override
    public String getMessage() {
        // The message is fixed and does not identify the project.
        return ValidationMessages.unknownProjectMessage;
    }

}
