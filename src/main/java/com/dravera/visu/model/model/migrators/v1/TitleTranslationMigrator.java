/*
 * When the node belongs to a project, builds a translated title from the node's plain name. The
 * project language picks a Language, and the title is stored as a one-entry JSON object mapping
 * that language's name to the node's name.
 */
package com.dravera.visu.model.model.migrators.v1;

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

public final class TitleTranslationMigrator extends ComponentReplacer {

    public TitleTranslationMigrator() {
    }

    @Override
    public void onJsonLoaded(JsonObject jsonObject, VisuNode visuNode) {
        Project project = VisuUtils.toProject(visuNode);
        // Without a project, the JSON is left unchanged and the node is not flagged.
        if (project != null) {
            String currentProjectLanguage = project.getProjectLanguage();

            Language language;

            // Only "en" and "de" map to fixed tags; any other code falls back to LocaleManager's
            // locale. A null language makes the string switch throw.
            switch (currentProjectLanguage) {
                case "en":
                    language = new Language("en-GB");
                    break;
                case "de":
                    language = new Language("de-DE");
                    break;
                default:
                    language = new Language(LocaleManager.getLocale());
            }

            Map<String, String> languageMap = new HashMap<>();
            languageMap.put(language.getName(), jsonObject.get("name").getAsString());

            // Replaces any existing title; e.g. with name "Main", the new title has one member,
            // keyed by language.getName(), with value "Main".
            Gson gson = new Gson();
            JsonElement jsonTree = gson.toJsonTree(languageMap);
            jsonObject.add("title", jsonTree);

            visuNode.setEnabled(true);
        }
    }
}
