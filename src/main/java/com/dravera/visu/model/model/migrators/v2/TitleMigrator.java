/*
 * Adds a title to a loaded JSON object. The title is a one-entry map from a language name to the
 * object's name, with the language taken from the project found for the node.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.ComponentReplacer;
import com.dravera.visu.model.translations.Language;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a translated title from the name, using the language of the project.
 * 
 */
public class TitleMigrator extends ComponentReplacer {
  @Override
  public void onJsonLoaded(final JsonObject jsonObject, final VisuNode visuNode) {
    final Project project = VisuUtils.toProject(visuNode);
    // When toProject gives null, the JSON is left without a title.
    if (null != project) {
      final Language l;
      // en and de map to en-GB and de-DE. Any other project language falls back to the locale from
      // LocaleManager.
      switch (project.getProjectLanguage()) {
        case "en":
          l = new Language("en-GB");
          break;
        case "de":
          l = new Language("de-DE");
          break;
        default:
          l = new Language(LocaleManager.getLocale());
          break;
      }
      // For a de project named Main, title becomes a JSON object with one member, keyed by getName
      // of the de-DE Language, with value Main. Any existing title is replaced.
      final Map<String, String> map = new HashMap<>();
      map.put(l.getName(), jsonObject.get("name").getAsString());
      final JsonElement je = new Gson().toJsonTree(map);
      jsonObject.add("title", je);
      visuNode.setEnabled(true);
    }
  }
}
