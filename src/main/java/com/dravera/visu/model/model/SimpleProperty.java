package com.dravera.visu.model.model;

import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.UUID;

public class SimpleProperty extends ValueProperty {

    /**
     * The simple property type identifier.
     */
    protected static final VisuObjectType SIMPLE_PROPERTY_TYPE = VisuObjectType.SIMPLE_PROPERTY;

    /**
     * The simple property constructor.
     *
     * @param view
     *            the view definition
     * @param parent
     *            the parent
     * @param row
     *            the row
     * @param column
     *            the column
     */
    public SimpleProperty(final SimplePropertyDefinition view, final UUID parent, final int row, final int column) {
        super(SIMPLE_PROPERTY_TYPE, view, parent, row, column);
    }

    /**
     * The simple property constructor used for cloning.
     */
    protected SimpleProperty() {
        super(SIMPLE_PROPERTY_TYPE);
    }

    @Override
    public final void addChild(final VisuNode child) {
        // leaf node
    }

    @Override
    public void removeChild(final VisuNode child) {
        // leaf node
    }

    @Override
    public IndexedModelItem copy() {
        return this;
    }
}
