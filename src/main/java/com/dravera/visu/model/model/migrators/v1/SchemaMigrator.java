/*
 * Copies the old entryType value into a schema key on loaded JSON when schema is missing. For each
 * checked element, the shared BaseMigrator helper clears and rebuilds its list.
 */
package com.dravera.visu.model.model.migrators.v1;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;

public class SchemaMigrator extends BaseMigrator {

    private static final String entryTypeKey = "entryType";

    @Override
    public void onJsonLoaded(JsonObject jsonObject, VisuNode visuNode) {

        // entryType must be present when schema is absent; otherwise get returns null and
        // getAsString throws.
        if (!jsonObject.has("schema")) {
            jsonObject.addProperty("schema", jsonObject.get(entryTypeKey).getAsString());
            visuNode.setEnabled(true);
        }
    }

    @Override
    public void onElementChecked(ModelItem modelItem, DefinitionLoader definitionLoader) {
        clearAndRebuildList(modelItem, definitionLoader);
    }
}
