/*
 * Returns a single tile, found by "tileUUID" through the project's variable tracker and serialized
 * with a ChildrenExclusionStrategy. It fails with 400 when the tracker yields no Tile for that
 * UUID. It runs asynchronously, cannot be canceled, and has empty prepare and rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Tile;

import java.util.Map;
import java.util.UUID;

public final class GetTile extends ProjectCommand {

    public GetTile(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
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
        // Both UUIDs must be present to pass validation, although execute uses only tileUUID for
        // the lookup.
        return super.isValid() && getUuidParam("containerUUID") != null && getUuidParam("tileUUID") != null;
    }

    @Override
    public void execute() {
        final Tile tile = getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("tileUUID"), Tile.class);
        if (tile != null) {
            this.putData(tile, new ChildrenExclusionStrategy());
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
