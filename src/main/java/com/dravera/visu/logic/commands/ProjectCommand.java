/*
 * Base for commands that act on one project: they run synchronously, can be canceled and are valid
 * only when a projectUUID parameter is present.
 */
package com.dravera.visu.logic.commands;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Project;

import java.util.Map;
import java.util.UUID;

public abstract class ProjectCommand extends BaseCommand {
    
    public ProjectCommand(VisuAction type, UUID uuid, ProjectController controller, Map<String, Object> params) {
        super(type, uuid, controller, params);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public boolean isValid() {
        // Validity rests only on the projectUUID parameter and does not combine with the parent's
        // isValid.
        return (this.getProjectUUID() != null);
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    public final UUID getProjectUUID() {
        return getUuidParam("projectUUID");
    }

    protected final Project getProjectModel() {
        // Resolves through the controller's current project rather than through the projectUUID
        // parameter.
        return getController().getCurrentProject().getProject();
    }
    
}
