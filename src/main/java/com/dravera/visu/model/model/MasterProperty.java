package com.dravera.visu.model.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.definitions.MasterPropertyDefinition;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A value property that also holds child properties, keyed by lower-cased name. Its slaves count
 * as disabled whenever the current value is one of the listed values.
 */
public class MasterProperty extends ValueProperty implements VisuContainer {

    /**
     * The master property type identifier.
     */
    protected static final VisuObjectType MASTER_PROPERTY_TYPE = VisuObjectType.MASTER_PROPERTY;

    /**
     * The JSON field for master property values.
     */
    private static final String VALUES_KEY = "values";

    /**
     * The JSON field for the slaves are disabled flag.
     */
    public static final String SLAVES_ARE_DISABLED_KEY = "slavesAreDisabled";

    /**
     * The child properties.
     */
    private final transient Map<String, IndexedModelItem> properties;

    /**
     * The values.
     */
    private final List<String> values;

    /**
     * Whether the slaves are disabled. This is a calculated property, i.e.
     * refreshSlavesAreDisabled will set this attribute. All setter should call
     * refreshSlavesAreDisabled afterwards.
     */
    private boolean slavesAreDisabled;

    /**
     * The MasterProperty constructor.
     *
     * @param definition
     *            the view definition
     * @param parent
     *            the parent identifier
     * @param row
     *            the row
     * @param index
     *            the index
     */
    public MasterProperty(final MasterPropertyDefinition definition, final UUID parent, final int row, final int index) {
        super(MASTER_PROPERTY_TYPE, definition, parent, row, index);

        // The list comes from the definition as it is, so the definition and this property see the
        // same list.
        this.values = definition.getValues();
        this.properties = new LinkedHashMap<>();

        // Must run after values is assigned, because refreshSlavesAreDisabled reads getValues().
        refreshSlavesAreDisabled();

    }

    /**
     * The MasterProperty constructor required by GSON.
     */
    protected MasterProperty() {
        super(MASTER_PROPERTY_TYPE);

        // A mutable list is needed because readFields appends to it after construction.
        this.values = new LinkedList<>();
        this.properties = new LinkedHashMap<>();
    }

    @Override
    public final void addChild(final VisuNode child) {
        // Only property children go into the name map; any other node type is ignored here and
        // never attached.
        switch (child.getType()) {
        case SIMPLE_PROPERTY:
        case LIST_PROPERTY:
        case MASTER_PROPERTY:
            super.addChild(child);
            // The key is lower-cased so lookups ignore case. A second child whose name differs
            // only in case replaces the first one in the map.
            properties.put(child.getName().toLowerCase(), (IndexedModelItem) child);
            break;
        default:
            break;
        }
    }

    @Override
    public final void removeChild(final VisuNode child) {
        // This mirrors addChild, so the name map and the child list stay in step.
        switch (child.getType()) {
        case SIMPLE_PROPERTY:
        case LIST_PROPERTY:
        case MASTER_PROPERTY:
            super.removeChild(child);
            properties.remove(child.getName().toLowerCase());
            break;
        default:
            break;
        }
    }

    /**
     * Sets the internal field slavesAreDisabled, to be called after a change
     * of the value.
     */
    private void refreshSlavesAreDisabled() {
        // The null check covers the case where a subclass or a reflective construction leaves
        // values unset.
        if (getValues() != null) {
            // If the current value appears in the list, the slaves count as disabled.
            setSlavesAreDisabled(getValues().contains(getValue()));
        }
    }

    @Override
    public final void setValue(final String value) {
        // The flag is derived from the value, so it has to be recomputed after every change.
        super.setValue(value);
        refreshSlavesAreDisabled();
    }

    /**
     * Gets the values.
     *
     * @return the values
     */
    public final List<String> getValues() {
        return values;
    }

    /**
     * Gets the slaves are disabled attribute. This is a calculated property,
     * which is only updated using refreshSlavesAreDisabled.
     *
     * @return true if the slaves are disabled
     */
    public boolean isSlavesAreDisabled() {
        return slavesAreDisabled;
    }

    /**
     * Sets the slaves are disabled state.
     *
     * @param slavesAreDisabled
     *            the slaves are disabled state.
     */
    private void setSlavesAreDisabled(final boolean slavesAreDisabled) {
        this.slavesAreDisabled = slavesAreDisabled;
    }

    @Override
    public final Collection<IndexedModelItem> getElements() {
        // This is a read-only view over the live map, so later additions show up through it.
        return Collections.unmodifiableCollection(properties.values());
    }

    @Override
    public final IndexedModelItem getElement(final UUID key) {
        final VisuNode element = findChild(key);
        // A child found by UUID is returned only if it is a property type; any other node gives
        // null.
        if (element != null
                && (element.getType().equals(SimpleProperty.SIMPLE_PROPERTY_TYPE)
                        || element.getType().equals(SchemaListProperty.LIST_PROPERTY_TYPE)
                        || element.getType().equals(MASTER_PROPERTY_TYPE))) {
            return (IndexedModelItem) element;
        }

        return null;
    }

    /**
     * Gets the property with the given name.
     *
     * @param key
     *            the key
     * @return the property
     */
    @Override
    public final IndexedModelItem getElementByName(final String key) {
        // The key must not be null. It is lower-cased to match the way addChild stores names.
        return properties.get(key.toLowerCase());
    }

    /**
     * Add a properties to this model element.
     *
     * @param property
     *            the property
     */
    protected final void addProperty(final IndexedModelItem property) {
        this.addChild(property);
    }

    @Override
    protected final boolean hasInheritedFailure() {
        // Disabled slaves count as an inherited failure for this node.
        return super.hasInheritedFailure() || isSlavesAreDisabled();
    }

    @Override
    public final boolean isValid() {
        boolean valid = super.isValid();
        // Every slave is validated, even after one of them has set the flag, because each call
        // updates that slave's own problems.
        for (final IndexedModelItem slave : getElements()) {
            valid |= slave.isValid();
        }
        return valid;
    }

    @Override
    protected void readFields(final JsonObject json) throws ChainedException {
        super.readFields(json);
        try {
            // read values
            for (final JsonElement value : JsonAccessor.getArray(json, VALUES_KEY)) {
                values.add(JsonAccessor.asString(value));
            }

            // The values list is only complete at this point, so the flag can only be correct
            // after the loop.
            refreshSlavesAreDisabled();

        } catch (final FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
        }
    }

    @Override
    public IndexedModelItem copy() {
        // This returns the same instance rather than a new one.
        return this;
    }
}
