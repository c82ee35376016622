/*
 * Sets the image of one language element, found by "languageUUID", from the optional "image"
 * string in the "data" object, and returns the language serialized. When an image is given, it is
 * also recorded against the language's id in the project's lock tracker. Without one, the language
 * is returned unchanged.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Project;

import java.util.Map;
import java.util.UUID;

public final class UpdateLanguageImage extends ProjectEntityCommand {

    private String image;

    public UpdateLanguageImage(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isValid() {
        // Both the UUID and a data object are required; whether the language exists is decided in
        // execute.
        return super.isValid() && getUuidParam("languageUUID") != null && getJsonObjectParam("data") != null;
    }

    /**
     * Returns true when "image" is read or absent, and false after reporting a field that cannot
     * be read.
     */
    private boolean readImage(JsonObject jsonObject) {
        try {
            if (jsonObject.has("image")) {
                image = JsonAccessor.getString(jsonObject, "image");
            }
            return true;
        } catch (FieldNotFoundException | ChainedException e) {
            ExceptionReporter.reportException(e);
        }
        return false;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        LanguageElement language = project.getLanguageByUuid(getUuidParam("languageUUID"));
        if (language != null) {
            if (readImage(getJsonObjectParam("data"))) {
                if (image != null) {
                    language.setImage(image);
                    // The model and the lock tracker are updated together, so the tracker's
                    // resource for this id follows the language's image.
                    project.getLockTracker().setResource(language.getId(), image);
                }
                this.putData(language, new ChildrenExclusionStrategy());
                succeed();
            } else {
                this.fail(400);
            }
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {

    }
}
