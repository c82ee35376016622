/*
 * Cut command: loadModels first serializes the nodes named by "uuids" to the clipboard. Then, only
 * when getPriority returns 200, each tile with dataset settings loses its dataset and each node is
 * detached from its parent. At any other priority the command only fills the clipboard.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.exceptions.ClipboardAddException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuNode;

import java.util.Map;
import java.util.UUID;

/**
 * Cuts: puts the nodes named by "uuids" on the clipboard, then removes them from the project.
 */
public final class DeleteModelsCommand extends BaseModelsCommand {

    public DeleteModelsCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getUuidCollectionParam("uuids") != null;
    }

    @Override
    public void execute() {
        try {
            // Serialization runs before any removal, so the clipboard holds the nodes as they were
            // while still in the project.
            loadModels();
            if (getPriority() == 200) {
                for (VisuNode node : getModels()) {
                    // Only tiles are checked for dataset settings, and a tile's dataset is removed
                    // before the tile leaves its parent.
                    if (node instanceof Tile && DatasetHelper.hasDatasetSettings((Tile) node)) {
                        DatasetHelper.removeDataset(getProjectModel(), (Tile) node);
                    }
                    node.getParent().removeChild(node);
                }
            }
        } catch (ClipboardAddException e) {
            ExceptionReporter.reportException(e);
            // The exception skips the removal loop, so no node is detached when the clipboard
            // cannot be filled.
            this.fail(351);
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
