package com.dravera.visu.common.exceptions;

/**
 * Exception without a message or additional fields.
 */
public final class SimpleException extends Exception { // NOPMD this exception intentionally has no fields

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 6304804748534759329L;

}
