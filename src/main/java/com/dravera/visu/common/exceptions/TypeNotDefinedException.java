package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a type is not defined.
 */
public final class TypeNotDefinedException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -219371220597763863L;

    /**
     * The name of the type that is not found.
     */
    private final String typeName;

    /**
     * Constructor with the name of the type as a parameter.
     *
     * @param typeName The name of the type that is not found.
     */
    public TypeNotDefinedException(final String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getMessage() {
        // For example, "Foo" gives "Type not defined. Foo".
        return ValidationMessages.typeNotDefinedPrefix + typeName;
    }

}
