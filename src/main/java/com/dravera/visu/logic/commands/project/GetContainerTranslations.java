/*
 * Returns one screen enriched with its translations. execute finds the screen by "containerUUID"
 * and serializes it into the payload. It then takes the payload's "data" object and adds one
 * property for each translation entry of the project's language. Unknown screens fail with 400.
 * The command is asynchronous and not cancelable.
 */
package com.dravera.visu.logic.commands.project;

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

public final class GetContainerTranslations extends ProjectCommand {

    public GetContainerTranslations(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
    public boolean isValid() {
        return super.isValid() && getUuidParam("containerUUID") != null;
    }

    @Override
    public void execute() {
        Project project = getProjectModel();
        final AbstractScreen container = project.getScreenByUuid(getUuidParam("containerUUID"));
        if (container != null) {
            this.putData(container, new ChildrenExclusionStrategy());

            // This must follow putData, since it works on the object placed under "data". Each
            // entry adds its resource as key and its value as a string, so an entry whose resource
            // matches a serialized field name, or a later entry repeating a resource, replaces the
            // earlier value.
            JsonObject jsonObject = getPayload().getAsJsonObject("data");
            for (TranslationEntry translationEntry : container.getTranslations(project.getProjectLanguage())) {
                jsonObject.addProperty(translationEntry.getResource(), translationEntry.getValue());
            }

            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }

}
