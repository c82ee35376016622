package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when the validation definition is not valid.
 */
public final class ValidationDefinitionException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -5208494934330404498L;

    /**
     * Error details for the invalid validation definition.
     */
    private final String detail;

    /**
     * Constructor with no details.
     */
    public ValidationDefinitionException() {
        // An empty detail leaves only the prefix in the message.
        this.detail = new String();
    }

    /**
     * Constructor with detailed information about the invalid rule.
     *
     * @param detail Detailed information about the invalid rule.
     */
    public ValidationDefinitionException(final String detail) {
        this.detail = detail;
    }

    @Override
    public String getMessage() {
        // The detail follows the prefix directly; the prefix ends in a space to keep them apart.
        return ValidationMessages.validationDefinitionInvalidPrefix + detail;
    }

}
