package com.dravera.visu.common.exceptions;

/**
 * Exception for general chained errors.
 */
public final class ChainedException extends Exception { // NOPMD this wrapper exception intentionally has no fields

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 4715404452681366724L;

    /**
     * The message is passed straight through; nothing is prefixed or added.
     */
    public ChainedException(final String message) {
        super(message);
    }

    public ChainedException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
