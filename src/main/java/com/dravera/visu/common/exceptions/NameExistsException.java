package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a name already exists.
 */
public final class NameExistsException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 7021165913603873091L;

    @Override
    public String getMessage() {
        // The message is fixed and does not name the clashing name.
        return ValidationMessages.nameExistsMessage;
    }

}
