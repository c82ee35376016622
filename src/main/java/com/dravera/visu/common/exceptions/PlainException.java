package com.dravera.visu.common.exceptions;

/**
 * Exception without a message or additional fields.
 */
public final class PlainException extends Exception { // NOPMD this exceptions intentionally has no members

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -2352625058672248306L;

}
