package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a retrieve operation on the clipboard fails.
 */
public final class ClipboardRetrieveException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 3570296095049382258L;

    @Override
    public String getMessage() {
        // The message is always the fixed retrieve-failure text; this class has no detail of its
        // own.
        return ValidationMessages.clipboardRetrieveFailedMessage;
    }

}
