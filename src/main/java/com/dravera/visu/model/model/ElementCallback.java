/*
 * Loading hooks: one gets a checked item and its loader and may throw on corruption, the other
 * gets loaded JSON and its node.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.logic.controllers.DefinitionLoader;

public interface ElementCallback {

    void onElementChecked(ModelItem e, DefinitionLoader definitionLoader) throws CorruptedFileException;

	void onJsonLoaded(JsonObject jsonObject, VisuNode indexedModelItem);
}
