/*
 * Shared helpers for migrators that rewrite property values: applyDefaultFormat maps a property's
 * current value through FORMAT_BY_KEY, and parseWidgetType reads a tile's type as a WidgetType.
 */
package com.dravera.visu.model.model.migrators;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.Tile;

import java.util.HashMap;
import java.util.Map;

public abstract class PropertyMigrator extends BaseMigrator
{

	protected static final String PROPERTY_TYPE_KEY = "propertyType";
	
	protected static final String DATA_GROUP_VARIABLE_KEY = "dataGroupVariable";
	
	protected static final String DATE_FORMAT_KEY = "dateFormat";
	
	protected static final String TIME_FORMAT_KEY = "timeFormat";
	
	/**
	 * Mutable and shared by all subclasses; any value without an entry here becomes "d" in
	 * applyDefaultFormat.
	 */
	protected static final Map<String, String> FORMAT_BY_KEY = new HashMap<>();
	
	protected static void applyDefaultFormat(final IndexedModelItem p_model)
	{
		SimpleProperty i_model = (SimpleProperty) p_model;
		i_model.setValue(PropertyMigrator.FORMAT_BY_KEY.getOrDefault(i_model.getValue(), "d"));
		p_model.setEnabled(true);
	}
	
	/**
	 * Returns null instead of throwing when the tile type is null or names no constant. For
	 * example, "Slider" yields WidgetType.Slider, but "slider" yields null.
	 */
	protected static WidgetType parseWidgetType(final IndexedModelItem p_model)
	{
		WidgetType i_retVal = null;
		
		try
		{
			Tile i_tile = VisuUtils.castModel(p_model, Tile.class);
			i_retVal = WidgetType.valueOf(i_tile.getTileType());
		}
		catch (IllegalArgumentException | NullPointerException i_ex)
		{
			// Do nothing
		}
		
		return i_retVal;
	}

}
