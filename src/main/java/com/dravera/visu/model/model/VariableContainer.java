package com.dravera.visu.model.model;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A collection of PASvisu variables.
 *
 */
public final class VariableContainer extends FileModelItem {

    /**
     * The object type of this implementation.
     */
    protected static final VisuObjectType TYPE = VisuObjectType.VISU_VARIABLE_CONTAINER;

    /**
     * Keyed by lower-cased name, so names are unique ignoring case; the values keep insertion
     * order.
     */
    private final transient Map<String, Variable> variablesByName = new LinkedHashMap<>();

    /**
     * Constructs an empty container.
     */
    protected VariableContainer() {
        super(TYPE);
    }

    /**
     * Constructs a container with all fields set.
     *
     * @param type
     *            type of file
     * @param name
     *            name
     * @param uuid
     *            UUID
     */
    protected VariableContainer(final VisuObjectType type, final String name, final UUID uuid) {
        super(type, name, uuid);
    }

    @Override
    public boolean hasChild(final VisuNode child) {
        switch (child.getType()) {
            case VISU_VARIABLE:
                return true;

            default:
                return false;
        }
    }

    @Override
    public final void addChild(final VisuNode child) {
        switch (child.getType()) {
            case VISU_VARIABLE:
                super.addChild(child);
                // A second variable whose name differs only in case replaces the earlier map entry
                // while both remain children.
                this.variablesByName.put(child.getName().toLowerCase(), (Variable) child);
                break;

            default:
                break;
        }
    }

    @Override
    public final void removeChild(final VisuNode child) {
        switch (child.getType()) {
            case VISU_VARIABLE:
                super.removeChild(child);
                this.variablesByName.remove(child.getName().toLowerCase());
                break;

            default:
                break;
        }
    }

    /**
     * Gets all variables in this container.
     *
     * @return variables
     */
    public Collection<Variable> getVariables() {
        return this.variablesByName.values();
    }

    /**
     * Gets the names of all variables in this container.
     *
     * @return names of variables
     */
    public Set<String> getVariableNames() {
        // The returned set is the live key view and holds lower-cased names.
        return this.variablesByName.keySet();
    }

    /**
     * Gets a particular variable by its UUID.
     *
     * @param uuid
     *            UUID
     * @return variable
     */
    public Variable getVariableById(final UUID uuid) {
        VisuNode node = findChild(uuid);
        // A child of any other type yields null, as does an unknown id.
        return (node != null) && node.getType().equals(Variable.TYPE) ? (Variable) node : null;
    }

    /**
     * Gets a particular variable by its name, ignoring case.
     *
     * @param name
     *            name
     * @return variable or null
     */
    public Variable getVariableByName(final String name) {
        return this.variablesByName.get(name.toLowerCase());
    }

    public Variable createVariable() {
        // Unique names are checked against the lower-cased keys.
        Variable variable = new Variable(ModelItem.uniqueName("VisuVariable", this.variablesByName.keySet()),
                VisuUtils.newUuid());
        addVariable(variable);
        return variable;
    }

    public Variable createNamedVariable(final String name) {
        Variable variable = new Variable(ModelItem.uniqueName(name, this.variablesByName.keySet()),
                VisuUtils.newUuid());
        addVariable(variable);
        return variable;
    }

    /**
     * Adds a variable to the container.
     *
     * @param variable
     *            the variable
     */
    public void addVariable(final Variable variable) {
        addChild(variable);
    }

    public void removeVariableById(final UUID uuid) {
        Variable variable = getVariableById(uuid);
        if (variable != null) {
            removeChild(variable);
        }
    }

    public void removeVariableByName(final String name) {
        Variable variable = getVariableByName(name);
        if (variable != null) {
            removeChild(variable);
        }
    }

    public boolean isNameFree(final String name) {
        return !this.variablesByName.containsKey(name.toLowerCase());
    }

    /**
     * Returns the given name, or a unique variant of it if a variable of that name already exists.
     *
     * @param name
     *            the wanted name
     * @return a free name
     */
    public String getUniqueName(final String name) {
        String result = name;
        if (!isNameFree(result)) {
            // The candidate is made unique against the lower-cased name set.
            result = ModelItem.uniqueName(result, getVariableNames());
        }
        return result;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getFolderName() {
        return "variables";
    }
}
