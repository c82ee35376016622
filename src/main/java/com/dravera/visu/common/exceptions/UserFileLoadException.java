package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when the user file failed to load. It wraps the exception that caused the failure.
 */
public final class UserFileLoadException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 1526734071038847147L;

    /**
     * Constructor with the wrapped exception.
     *
     * @param t Exception that is wrapped.
     */
    public UserFileLoadException(final Throwable t) {
        super(t);
    }

    @Override
    public String getMessage() {
        // The message is fixed; the wrapped cause's message appears only through getCause().
        return ValidationMessages.userFileLoadFailedMessage;
    }

}
