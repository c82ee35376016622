package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when failed to create a unique name for an object being pasted.
 */
public final class UniqueNameException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 2585360966697493732L;

    @Override
    public String getMessage() {
        // The message is fixed, so callers cannot add which name failed.
        return ValidationMessages.pasteUniqueNameFailedMessage;
    }

}
