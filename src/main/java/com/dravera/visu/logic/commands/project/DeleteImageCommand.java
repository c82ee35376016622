package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.ImageElement;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Deletes the image selected by "imageUUID" and its file; an image that a tile still uses is kept.
 */
public final class DeleteImageCommand extends ProjectCommand {

    public DeleteImageCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getUuidParam("imageUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        final ImageElement image = project.getImageByUuid(getUuidParam("imageUUID"));
        // An unknown image UUID, or an image still in use, fails with code 400.
        if (image != null && !project.getLockTracker().getResourceValues().contains(image.getName())) {
            new File(VisuUtils.getResourcesPath(project.getFileName()) + File.separator + image.getName()).delete();
            project.removeImageByUuid(image.getId());
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
