/*
 * Base class for project commands that answer with a model node. Its putData overload switches the
 * node to enabled and then passes it to the inherited serialization.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.VisuNode;

import java.util.Map;
import java.util.UUID;

public abstract class ProjectEntityCommand extends ProjectCommand {

    public ProjectEntityCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    // Enables the node before handing it to the generic serialization.
    public void putData(VisuNode modelToSend, ExclusionStrategy... exclusionStrategies) {
        // The flag is set on the passed model object itself. Overload resolution picks this method
        // only when the argument's static type is VisuNode.
        modelToSend.setEnabled(true);
        super.putData(modelToSend, exclusionStrategies);
    }
}
