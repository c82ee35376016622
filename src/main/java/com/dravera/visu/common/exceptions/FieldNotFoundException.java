package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a field is not found.
 */
public final class FieldNotFoundException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = 4596860230841896314L;

    /**
     * Additional information about the not found field.
     */
    private final String fieldDetail;

    /**
     * Constructor with detailed information about the field.
     *
     * @param fieldDetail Detailed information about the field.
     */
    public FieldNotFoundException(final String fieldDetail) {
        this.fieldDetail = fieldDetail;
    }

    @Override
    public String getMessage() {
        // The detail is appended straight after the prefix, so a null detail shows as "Field not
        // found. null".
        return ValidationMessages.fieldNotFoundPrefix + fieldDetail;
    }

}
