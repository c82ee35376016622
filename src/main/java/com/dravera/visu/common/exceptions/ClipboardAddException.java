package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when adding content to the clipboard fails.
 */
public final class ClipboardAddException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 5092863470122435400L;

    /**
     * Default constructor.
     */
    public ClipboardAddException() {
        super();
    }

    /**
     * Constructor with a custom message.
     *
     * @param message The detail message.
     */
    public ClipboardAddException(final String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        // The message is always the fixed clipboard text, so a message passed to the constructor
        // never shows up here.
        return ValidationMessages.clipboardAddFailedMessage;
    }

}
