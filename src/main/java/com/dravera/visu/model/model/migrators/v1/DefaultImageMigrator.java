/*
 * Adds an image entry set to LanguageElement.EMPTY to loaded JSON that lacks one, and calls
 * setEnabled(true) on the node. JSON that already has an image key is left unchanged.
 */
package com.dravera.visu.model.model.migrators.v1;

import com.google.gson.JsonObject;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;

public class DefaultImageMigrator extends BaseMigrator {

    @Override
    public void onJsonLoaded(JsonObject jsonObject, VisuNode visuNode) {
        addDefaultImage(jsonObject, visuNode);
    }

    private static void addDefaultImage(JsonObject jsonObject, VisuNode visuNode) {
        if (!jsonObject.has("image")) {
            jsonObject.addProperty("image", LanguageElement.EMPTY);
            visuNode.setEnabled(true);
        }
    }
}
