package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.exceptions.ClipboardAddException;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.ListProperty;
import com.dravera.visu.model.model.MasterProperty2;
import com.dravera.visu.model.model.SimpleProperty2;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.adapters.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base for the commands that put the nodes named by "uuids" on the clipboard, in the form in which
 * the project files hold them.
 */
public abstract class BaseModelsCommand extends ProjectCommand {

    private final List<VisuNode> models = new LinkedList<>();

    public BaseModelsCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    protected final List<VisuNode> getModels() {
        return models;
    }

    /**
     * Loads every node named by "uuids" and puts them on the clipboard under the type of the
     * first; an unknown id fails with code 400 and leaves the clipboard unchanged.
     */
    protected void loadModels() throws ClipboardAddException {
        models.clear();
        for (UUID id : getUuidCollectionParam("uuids")) {
            VisuNode node = getProjectModel().getVariableTracker().getObjectOfType(id, VisuNode.class);
            if (node == null) {
                fail(400);
                return;
            }
            models.add(node);
        }
        if (models.isEmpty()) {
            fail(400);
            return;
        }
        // The read-only properties are left out, as in the project files; loading restores them.
        final List<Class<?>> readOnlyClasses = List.of(SimpleProperty2.class, ListProperty.class, MasterProperty2.class);
        final Gson gson = GsonFactory.createBasicGson(new LinkedList<>(), readOnlyClasses);
        final JsonArray array = new JsonArray();
        for (VisuNode node : models) {
            array.add(gson.toJsonTree(node));
        }
        getController().getConnectionManager().setContents(models.get(0).getType().toString(), array);
        succeed();
    }
}
