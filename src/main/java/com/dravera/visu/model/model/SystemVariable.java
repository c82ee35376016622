package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.Stack;
import java.util.UUID;

/**
 * A system variable that always holds a number and can be marked writable.
 */
public final class SystemVariable extends TypedElement {

    /**
     * The isWritable json key.
     */
    public static final String IS_WRITABLE_KEY = "isWritable";

    /**
     * The variable type identifier.
     */
    protected static final VisuObjectType SYSTEM_VARIABLE_TYPE = VisuObjectType.SYSTEM_VARIABLE;

    /**
     * The value type of the system variable.
     */
    protected static final DataType VALUE_TYPE = DataType.NUMBER;

    /**
     * The writable flag.
     */
    private boolean isWritable;

    /**
     * The variable type constructor.
     *
     * @param name
     *            the name of the variable container
     * @param parent
     *            the parent identifier
     */
    public SystemVariable(final String name, final UUID parent) {
        this(name, parent, false);
    }

    /**
     * The variable type constructor.
     *
     * @param name
     *            the name of the variable container
     * @param parent
     *            the parent identifier
     * @param isWritable
     *            the writable flag
     */
    public SystemVariable(final String name, final UUID parent, final boolean isWritable) {
        super(SYSTEM_VARIABLE_TYPE, name, parent);

        // The data type is always NUMBER, whatever the input.
        setDataType(VALUE_TYPE);
        setWritable(isWritable);
    }

    /**
     * The variable type constructor used for cloning.
     */
    protected SystemVariable() {
        super(SYSTEM_VARIABLE_TYPE);
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();

        // add problem if system variable is not writable
        valid |= updateValidation("configuration_validation", null,
                !isWriteAllowed(), Severity.ERROR, "namespaceElementNotWritable");

        return valid;
    }

    @Override
    protected boolean validateConfiguration(final boolean changedFqn, final boolean changedSerializer) {
        // There is nothing to check here, and false is returned for every input.
        return false;
    }

    /**
     * Returns true, if putting an write of the variable is supported.
     *
     * @return true, if write allowed
     */
    private boolean isWriteAllowed() {
        // A non-writable flag, a blank FQN, or a path that is not found all count as allowed.
        if (isWritable && getFqn().trim().length() > 0) {
            final Stack<INode> path = VisuUtils.toProject(this).getGraphHelper().findPath(getFqn());
            if (path != null) {
                return NodePaths.isWritable(path);
            }
        }
        return true;
    }

    /**
     * Gets the writable flag.
     *
     * @return true, if is writable
     */
    public boolean isWritable() {
        return isWritable;
    }

    /**
     * Sets the writable flag.
     *
     * @param isWritable
     *            the new writable flag
     */
    public void setWritable(final boolean isWritable) {
        this.isWritable = isWritable;
    }

    @Override
    protected void readFields(final JsonObject json) throws ChainedException {
        super.readFields(json);

        try {
            // isWritable is required in JSON, and leaving it out fails the read.
            setWritable(JsonAccessor.getBoolean(json, IS_WRITABLE_KEY));
        } catch (final FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
        }
    }
}
