package com.dravera.visu.common.exceptions;

/**
 * Exception thrown when a fully qualified name is invalid.
 */
public class FqnInvalidException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 512413395689857791L;

    /**
     * Prefix of the exception message.
     */
    private static final String fqnPrefix = "FQN is invalid: ";

    /**
     * Constructor with the FQN as a parameter.
     *
     * @param fullQualifiedName The invalid fully qualified name.
     */
    public FqnInvalidException(final String fullQualifiedName) {
        // The message is built in the constructor and not by overriding getMessage, so getMessage
        // and getLocalizedMessage both return the prefixed text. For example, "a.b" gives "FQN is
        // invalid: a.b".
        super(fqnPrefix + fullQualifiedName);
    }

    /**
     * Constructor with the FQN and the cause as parameters.
     *
     * @param fullQualifiedName The invalid fully qualified name.
     * @param cause             The cause of this exception.
     */
    public FqnInvalidException(final String fullQualifiedName, final Throwable cause) {
        super(fqnPrefix + fullQualifiedName, cause);
    }
}
