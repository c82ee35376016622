/*
 * Removes one tile from a screen or template. The container is found through the project's
 * variable tracker as an AbstractScreen, and the tile is looked up in that container by tileUUID.
 * A tile with dataset settings has its dataset removed first. prepare and rollback are empty.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.Tile;

import java.util.Map;
import java.util.UUID;

/**
 * Deletes the tile selected by "tileUUID" from the template or screen selected by "containerUUID", together with its dataset.
 */
public final class DeleteTileCommand extends ProjectCommand {

    public DeleteTileCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        // Only tileUUID is required here; containerUUID is resolved in execute.
        return super.isValid() && getUuidParam("tileUUID") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        final AbstractScreen screen = project.getVariableTracker().getObjectOfType(getUuidParam("containerUUID"), AbstractScreen.class);
        // A null container gives a null tile, so a missing container and a missing tile both end
        // in the 400 branch.
        final Tile tile = screen != null ? screen.getTileByUuid(getUuidParam("tileUUID")) : null;
        // An unknown container or tile UUID fails with code 400.
        if (tile != null) {
            // The dataset is removed while the tile is still part of its container, and before the
            // tile itself is removed.
            if (DatasetHelper.hasDatasetSettings(tile)) {
                DatasetHelper.removeDataset(project, tile);
            }
            screen.removeTileByUuid(tile.getId());
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }

}
