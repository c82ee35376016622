/*
 * Holds the parsed definition of a tile type: its type string, default width and height, pasUnits,
 * supportsPMI flag and property definitions. Only the static parse builds one. It reads the scalar
 * fields first, then turns each entry of the properties array into a definition through
 * DefinitionFactory and readFromJson. The view map passed in must already hold every view that a
 * table property names as its schema, as ViewDefinition.parseAll builds it.
 */
package com.dravera.visu.model.definitions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TileDefinition {
    private static final String TILE_TYPE_KEY = "tileType";
	private static final String DEFAULT_WIDTH_KEY = "defaultWidth";
	private static final String DEFAULT_HEIGHT_KEY = "defaultHeight";
	private static final String PAS_UNITS_KEY = "pasUnits";
	private static final String SUPPORTS_PMI_KEY = "supportsPMI";
	private static final String PROPERTIES_KEY = "properties";

    private final String type;
	private final int width;
	private final int height;
	private final int pasUnits;
	private final boolean supportsPMI;
    private final List<PropertyDefinition> propertyDefinitions;

	/**
	 * Private, so parse is the only way to create a tile; all fields are final and set once here.
	 */
	private TileDefinition(
			final String _type,
			final int _width,
			final int _height,
			final int _pasUnits,
			final boolean _supportsPMI,
            final List<PropertyDefinition> _propertyDefinitions
	) {
		this.type = _type;
		this.width = _width;
		this.height = _height;
		this.pasUnits = _pasUnits;
		this.supportsPMI = _supportsPMI;
        this.propertyDefinitions = _propertyDefinitions;
	}

	public String getType() {
		return this.type;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public int getPasUnits() {
		return this.pasUnits;
	}

	public boolean isSupportsPMI() {
		return this.supportsPMI;
	}

    /**
     * Returns the stored list itself rather than an unmodifiable view, so changes made through it
     * are seen by this tile.
     */
    public List<PropertyDefinition> getPropertyDefinitions() {
        return this.propertyDefinitions;
    }

    public static TileDefinition parse(
            final JsonObject _viewObject,
            final Map<String, ViewDefinition> _allViews
    )
            throws FieldNotFoundException, ChainedException, TypeNotDefinedException, ValidationDefinitionException {
        final String tileType = JsonAccessor.getString(_viewObject, TILE_TYPE_KEY);
        final int width = JsonAccessor.getInt(_viewObject, DEFAULT_WIDTH_KEY);
		final int height = JsonAccessor.getInt(_viewObject, DEFAULT_HEIGHT_KEY);
		final int pasUnits = JsonAccessor.getInt(_viewObject, PAS_UNITS_KEY);
		final boolean supportsPMI = JsonAccessor.getBoolean(_viewObject, SUPPORTS_PMI_KEY);

        // Entries keep the order of the JSON properties array; an empty array gives an empty list.
        final List<PropertyDefinition> propertyDefinitions = new LinkedList<>();
        for (final JsonElement elem: JsonAccessor.getArray(_viewObject, PROPERTIES_KEY)) {
            final JsonObject obj = JsonAccessor.asObject(elem);
            final PropertyDefinition entry = DefinitionFactory.createDefinition(obj);
            // The factory only picks the subclass from propertyType, and the fields are filled
            // here; a table entry whose schema is missing from _allViews makes this throw
            // TypeNotDefinedException.
            entry.readFromJson(obj, _allViews);
            propertyDefinitions.add(entry);
        }
        return new TileDefinition(tileType, width, height, pasUnits, supportsPMI, propertyDefinitions);
	}
}
