/*
 * Renames a project image chosen by imageUUID, taking the new name from the optional name field of
 * the data object, and returns the image through putData. A case-only change updates the model
 * alone. Any other change needs a free name inside the resources folder and a successful file
 * rename before the model changes. Failures map to 400, 401 or 460.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NameExistsException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.ImageElement;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class RenameImage extends ProjectCommand {

    /**
     * Stays null when the data object has no name key, and execute then returns the image
     * unchanged.
     */
    private String name;

    public RenameImage(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getJsonObjectParam("data") != null;
    }

    /**
     * A missing name key still counts as success; false is returned only when JsonAccessor throws,
     * which execute turns into a 400.
     */
    private boolean readName(JsonObject jsonObject) {
        try {
            if (jsonObject.has("name")) {
                name = JsonAccessor.getString(jsonObject, "name");
            }
            return true;
        } catch (FieldNotFoundException | ChainedException e) {
            ExceptionReporter.reportException(e);
        }
        return false;
    }

    @Override
    public void execute() {
        try {
            Project project = getProjectModel();
            ImageElement image = project.getImageByUuid(getUuidParam("imageUUID"));
            if (image != null) {
                if (this.readName(getJsonObjectParam("data"))) {
                    if (name != null) {
                        String currentName = image.getName();
                        if (!currentName.equals(name)) {
                            // For example, logo.png to Logo.png only updates the model name, with
                            // no free-name check and no file rename.
                            if (currentName.equalsIgnoreCase(name)) {
                                image.setName(name);
                            } else if (project.isImageNameFree(name)) {
                                String basePath = VisuUtils.getResourcesPath(project.getFileName());
                                File oldName = new File(basePath + File.separator + image.getName());
                                File newName = new File(basePath + File.separator + name);
                                // A name such as ../x resolves outside the resources folder and is
                                // rejected with 400 before anything on disk changes.
                                if (!isInsideFolder(new File(basePath + File.separator), newName)) {
                                    this.fail(400);
                                    return;
                                }
                                // renameTo reports failure by returning false. The model keeps its
                                // old name in that case, so it still matches the file.
                                if (oldName.renameTo(newName)) {
                                    image.setName(name);
                                } else {
                                    this.fail(460);
                                    return;
                                }
                            } else {
                                // Caught below and answered with code 401.
                                throw new NameExistsException();
                            }
                        }
                    }
                    this.putData(image, new ChildrenExclusionStrategy());
                    succeed();
                } else {
                    this.fail(400);
                }
            } else {
                this.fail(400);
            }
        } catch (NameExistsException e) {
            ExceptionReporter.reportException(e);
            this.fail(401);
        }
    }

    /**
     * The separator is appended so that a sibling folder sharing the prefix does not pass. For
     * example, base /p/res becomes /p/res/, so /p/resX/a is rejected. An IOException while
     * resolving either path also rejects.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void prepare() {

    }

    @Override
    public void rollback() {

    }
}
