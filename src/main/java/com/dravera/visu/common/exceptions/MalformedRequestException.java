package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a request is malformed.
 */
public final class MalformedRequestException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 4416316931243312615L;

    /**
     * Error detail.
     */
    private final String detail;

    /**
     * Constructor with the detailed information about the thrown exception.
     *
     * @param detail Detailed information about the thrown exception.
     */
    public MalformedRequestException(final String detail) {
        this.detail = detail;
    }

    /**
     * Constructor with detailed information about the thrown exception and the exception that was thrown.
     *
     * @param detail Detailed information about the thrown exception.
     * @param cause  Cause of this exception.
     */
    public MalformedRequestException(final String detail, final Throwable cause) {
        super(cause);
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        // The detail goes on its own line after the fixed message; a null detail prints as "null".
        return ValidationMessages.malformedRequestMessage + System.lineSeparator() + detail;
    }

}
