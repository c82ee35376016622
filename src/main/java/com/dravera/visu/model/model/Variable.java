package com.dravera.visu.model.model;

import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.UUID;

/**
 * A PASvisu variable.
 *
 */
public final class Variable extends TypedElement {

    /**
     * The object type of this implementation.
     */
    protected static final VisuObjectType TYPE = VisuObjectType.VISU_VARIABLE;

    /**
     * Variables cannot be in the PASvisu namespace.
     */
    protected static final String NAMESPACE_VALIDATION_ID = "var_namespace_validation";

    /**
     * Constructs an empty variable.
     */
    public Variable() {
        super(TYPE);
    }

    /**
     * Constructs a variable with all fields set.
     *
     * @param name
     *            name
     * @param uuid
     *            UUID
     */
    public Variable(final String name, final UUID uuid) {
        super(TYPE, name, uuid);
    }

    /**
     * {@inheritDoc}
     *
     * Error for variables in the PASvisu namespace.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();
        // The prefix check is case-sensitive, so only names starting with exactly "PASvisu." are
        // flagged.
        valid |= updateValidation(NAMESPACE_VALIDATION_ID, null,
                getName().startsWith("PASvisu."),
                Severity.ERROR, "variableNameClash");
        return valid;
    }
}
