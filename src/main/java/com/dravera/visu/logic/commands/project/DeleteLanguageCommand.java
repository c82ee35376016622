package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Deletes the language selected by "languageUUID" and its file; the project language cannot be deleted.
 */
public final class DeleteLanguageCommand extends ProjectCommand {

    public DeleteLanguageCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getUuidParam("languageUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        final LanguageElement language = project.getLanguageByUuid(getUuidParam("languageUUID"));
        // An unknown language UUID, or the project language, fails with code 400.
        if (language != null && !language.getName().equalsIgnoreCase(project.getProjectLanguage())) {
            // The file path is looked up by name, so it is taken before the language is removed.
            final String languageFile = ProjectSession.getLanguageFilePath(project, language.getName());
            project.removeLanguageByUuid(language.getId());
            // Its image is no longer in use by it (an empty name drops the lock tracker entry).
            project.getLockTracker().setResource(language.getId(), "");
            new File(languageFile).delete();
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
