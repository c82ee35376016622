/*
 * Returns every screen of the project with its translations merged in. execute serializes
 * getScreens() into the payload first. addTranslations then walks the resulting "data" array and
 * adds the project language's translation entries to each element. No parameters are needed; the
 * command is asynchronous and not cancelable.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.translations.TranslationEntry;

import java.util.Map;
import java.util.UUID;

public final class GetTranslatedItems extends ProjectCommand {

    public GetTranslatedItems(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void execute() {
        Project project = getProjectModel();
        // The order matters because addTranslations reads the JSON array that this putData call
        // has just produced.
        this.putData(project.getScreens(), new ChildrenExclusionStrategy());
        addTranslations(project);
        succeed();
    }

    private void addTranslations(final Project project) {
        JsonArray jsonArray = getPayload().getAsJsonArray("data");
        jsonArray.forEach(element -> {
            JsonObject jsonObject = element.getAsJsonObject();
            // Each element's "uuid" string is parsed back into a UUID to find its screen again, so
            // every serialized screen must carry that field. Translation resources become property
            // names and overwrite any existing property of the same name.
            AbstractScreen container = project.getScreenByUuid(UUID.fromString(jsonObject.get("uuid").getAsString()));
            for (TranslationEntry translationEntry : container.getTranslations(getProjectModel().getProjectLanguage())) {
                jsonObject.addProperty(translationEntry.getResource(), translationEntry.getValue());
            }
        });

    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }

}
