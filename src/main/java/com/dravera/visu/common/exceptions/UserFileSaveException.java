package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when the user file failed to save. It wraps the exception that caused the failure.
 */
public final class UserFileSaveException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -7470553159588048596L;

    /**
     * Constructor with the wrapped exception.
     *
     * @param t Exception that is wrapped.
     */
    public UserFileSaveException(final Throwable t) {
        super(t);
    }

    @Override
    public String getMessage() {
        // The message is fixed; the cause's details come only through getCause().
        return ValidationMessages.userFileSaveFailedMessage;
    }

}
