/*
 * Gives loaded JSON objects that have no schema key a schema copied from their entryType string.
 * It also rebuilds the list of every checked element through BaseMigrator.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;

/**
 * Copies the entry type into the schema of loaded objects that have no schema yet.
 * 
 */
public class SchemaMigrator extends BaseMigrator {

  private static final String ENTRY_TYPE_KEY = "entryType";

  @Override
  public void onJsonLoaded(final JsonObject jsonObject, final VisuNode visuNode) {
    // Runs only when schema is missing, and entryType must then be present, because JsonObject.get
    // returns null for an absent key. For example, entryType X yields schema X.
    if (!jsonObject.has("schema")) {
      jsonObject.addProperty("schema", jsonObject.get(ENTRY_TYPE_KEY).getAsString());
      visuNode.setEnabled(true);
    }
  }

  @Override
  public void onElementChecked(final ModelItem element, final DefinitionLoader definitionLoader) {
    BaseMigrator.clearAndRebuildList(element, definitionLoader);
  }

}
