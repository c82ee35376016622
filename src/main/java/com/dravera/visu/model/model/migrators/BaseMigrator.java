/*
 * Base for migrators that hook into model loading through ElementCallback; both callbacks do
 * nothing by default, so a subclass overrides only the step it needs. clearAndRebuildList lets a
 * migrator reset a tile's validations and reapply its tile definition.
 */
package com.dravera.visu.model.model.migrators;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.ElementCallback;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuNode;

import java.util.LinkedList;

public abstract class BaseMigrator implements ElementCallback
{

	@Override
	public void onJsonLoaded(final JsonObject p_json, final VisuNode p_node)
	{
		//Do nothing
	}

	@Override
	public void onElementChecked(final ModelItem p_model, final DefinitionLoader p_loader)
		throws CorruptedFileException
	{
		//Do nothing
	}
	
	/**
	 * Validations are replaced with a new empty list before the tile definition, looked up by tile
	 * type, is applied again; p_model must be an IndexedModelItem or the cast throws
	 * ClassCastException.
	 */
	public static void clearAndRebuildList(final ModelItem p_model, 
										   final DefinitionLoader p_loader) 
	{
		IndexedModelItem i_model = (IndexedModelItem) p_model;
		i_model.setValidations(new LinkedList<>());
		VisuUtils.applyDefinition(i_model, 
				                  p_loader.getTile(VisuUtils.castModel(i_model, Tile.class).getTileType()), 
				                  p_loader.getSchemas());
	}

}
