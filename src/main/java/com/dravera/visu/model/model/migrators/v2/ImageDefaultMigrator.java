/*
 * Gives loaded JSON objects that have no image key an image set to LanguageElement.EMPTY and marks
 * the node with setEnabled(true). Objects that already have an image are left unchanged.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.google.gson.JsonObject;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;

/**
 * Adds a default image to loaded objects that have none.
 *
 */
public class ImageDefaultMigrator extends BaseMigrator {

  @Override
  public void onJsonLoaded(final JsonObject jsonObject, final VisuNode visuNode) {
    addDefaultImage(jsonObject, visuNode);
  }

  private static void addDefaultImage(final JsonObject jsonObject, final VisuNode visuNode) {
    if (!jsonObject.has("image")) {
      jsonObject.addProperty("image", LanguageElement.EMPTY);
      visuNode.setEnabled(true);
    }
  }

}
