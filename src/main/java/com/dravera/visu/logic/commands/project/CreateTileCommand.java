/*
 * Creates a tile at a given column and row inside the screen found by "containerUUID", using the
 * tile definition named by "tileDefinition" and "namePrefix" for its name. A missing screen or
 * definition ends in fail(400). When the new tile carries dataset settings, its dataset is loaded
 * into the project before the tile is returned without children.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.logic.dataset.DatasetHelper;

import java.util.Map;
import java.util.UUID;

public final class CreateTileCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public CreateTileCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	// -- command interface ---------------------------------------------------

	@Override public void prepare() {
		// nothing to do
	}

	@Override public boolean isValid() {
		return super.isValid()
					&& getUuidParam("containerUUID") != null
					&& getIntegerParam("column") != null
					&& getIntegerParam("row") != null
					&& getStringParam("tileDefinition") != null
					&& getStringParam("namePrefix") != null;
	}

	@Override
	public void execute() {
		AbstractScreen container = this.getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("containerUUID"), AbstractScreen.class);
		if(container != null) {
			ProjectController controller = this.getController();
			TileDefinition definition = controller.getDefinition(getStringParam("tileDefinition"));
			if (definition != null) {
				// The column value is passed before the row value, following the order of
				// createTile's parameters. The controller's full definition map is handed over as
				// well.
				Tile tile = container.createTile(getIntegerParam("column"), getIntegerParam("row"), definition,
						controller.getAllDefinitions(), getStringParam("namePrefix"));

				// Loading runs before putData, so any change loadDataset makes to the tile is
				// included in the response.
				if(DatasetHelper.hasDatasetSettings(tile)) {
					DatasetHelper.loadDataset(this.getProjectModel(), tile);
				}

				putData(tile, new ChildrenExclusionStrategy());
				this.succeed();

			} else {
				this.fail(400);
			}
		} else {
			this.fail(400);
		}
	}

	@Override public void rollback() {
		// NOTE: This method is not needed.
	}
}
