package com.dravera.visu.common.exceptions;

/**
 * General exception with an optional detail message.
 */
public final class GeneralException extends Exception { // NOPMD this exception intentionally has no fields

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -5546856201563617385L;

    /**
     * Default constructor.
     */
    public GeneralException() {
        // Both constructors pass straight through to Exception, so getMessage returns null when no
        // message is given.
        super();
    }

    /**
     * Constructor with a detail message.
     *
     * @param message Detailed information about the thrown exception
     */
    public GeneralException(final String message) {
        super(message);
    }

}
