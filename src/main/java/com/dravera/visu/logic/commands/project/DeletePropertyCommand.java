package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ListProperty;
import com.dravera.visu.model.model.SchemaListProperty;

import java.util.Map;
import java.util.UUID;

/**
 * Deletes the list entry selected by "propertyUUID" from its schema list property.
 */
public final class DeletePropertyCommand extends ProjectCommand {

    public DeletePropertyCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getUuidParam("propertyUUID") != null;
    }

    @Override
    public void execute() {
        IndexedModelItem item = getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("propertyUUID"), IndexedModelItem.class);
        // Only entries of a schema list can be deleted; anything else fails with code 400.
        if (item != null && item.getParent() instanceof SchemaListProperty) {
            // A read-only list is first moved into the root model, which replaces the objects, so
            // the entry is looked up again by UUID.
            if (item.getParent() instanceof ListProperty) {
                toRootModel((IndexedModelItem) item.getParent());
                item = getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("propertyUUID"), IndexedModelItem.class);
            }
            final SchemaListProperty list = (SchemaListProperty) item.getParent();
            list.removeElementByUuid(item.getId());
            if (DatasetHelper.isKnownSetting(list)) {
                DatasetHelper.refreshDatasetOf(getProjectModel(), list);
            }
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
