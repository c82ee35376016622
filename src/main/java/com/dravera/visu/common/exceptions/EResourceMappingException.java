package com.dravera.visu.common.exceptions;

import com.dravera.visu.common.resources.ValidationMessages;
import com.dravera.visu.model.enums.VisuObjectType;

/**
 * Exception thrown when there is no valid EResource mapping for the given EObject type.
 */
public final class EResourceMappingException extends Exception {

    /**
     * Serial version uid marker.
     */
    private static final long serialVersionUID = -932004084424958279L;

    /**
     * Type of the EObject instance that has no valid EResource mapping.
     */
    private final VisuObjectType eobjectType;

    /**
     * Constructor.
     *
     * @param eobjectType    the type of the EObject that has no valid EResource mapping.
     */
    public EResourceMappingException(final VisuObjectType eobjectType) {
        super();
        this.eobjectType = eobjectType;
    }

    @Override
    public String getMessage() {
        // eobjectType must not be null, otherwise toString throws a NullPointerException inside
        // getMessage.
        return String.format(ValidationMessages.eobjectMappingMessageFormat, eobjectType.toString());
    }

}
