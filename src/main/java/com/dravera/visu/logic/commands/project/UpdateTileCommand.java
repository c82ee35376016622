/*
 * Updates a tile's row, column, height, width and name from a JSON data object and returns the
 * tile without its children. readParameters stores only the keys present in data, and execute
 * applies only those same keys, so absent keys leave the tile as it was. A name that is already
 * used in the tile's screen ends with fail(401), and a missing tile or an unreadable value ends
 * with fail(400). Dataset settings are kept in step: on a rename the dataset is removed and loaded
 * again, otherwise it is updated.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NameExistsException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.Tile;

import java.util.Map;
import java.util.UUID;

public final class UpdateTileCommand extends ProjectEntityCommand {

	/**
	 * These fields keep their defaults when a key is absent, so execute checks data.has again
	 * before applying each one.
	 */
	private int row, column, height, width;
	private String name;

	public UpdateTileCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override
	public void prepare() {
		// nothing to do
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getUuidParam("containerUUID") != null && getUuidParam("tileUUID") != null && getJsonObjectParam("data") != null;
	}

	/**
	 * When JsonAccessor throws for a present key, the error is reported and false is returned;
	 * fields read before that key stay set.
	 */
	private boolean readParameters(JsonObject data) {
		try {
			if (data.has("row")) this.row = JsonAccessor.getInt(data, "row");
			if (data.has("column")) this.column = JsonAccessor.getInt(data, "column");
			if (data.has("height")) this.height = JsonAccessor.getInt(data, "height");
			if (data.has("width")) this.width = JsonAccessor.getInt(data, "width");
			if (data.has("name")) this.name = JsonAccessor.getString(data, "name");
		} catch (FieldNotFoundException | ChainedException e) {
			ExceptionReporter.reportException(e);
			return false;
		}
		return true;
	}

	@Override
	public void execute() {
		try {

			Project p = this.getProjectModel();
			Tile t = p.getVariableTracker().getObjectOfType(getUuidParam("tileUUID"), Tile.class);
			if(t != null) {
				JsonObject data = getJsonObjectParam("data");

				if (readParameters(data)) {
					// The parent is cast to AbstractScreen, whose isTileNameAvailable decides
					// whether a new name clashes.
					AbstractScreen container = (AbstractScreen) t.getParent();
					boolean datasetRemoved = false;

					// Check if a new name is given and if the name is valid
					if (data.has("name")) {
						String oldName = t.getName();

						if (!oldName.equals(this.name)) {
							// Example: renaming Pump to pump differs only in case and skips the
							// availability check, while renaming Pump to Valve requires Valve to
							// be free in the container.
							if(!oldName.equalsIgnoreCase(this.name) && !container.isTileNameAvailable(this.name)) {
								throw new NameExistsException();
							}

							// The dataset is removed before setName and loaded again further down,
							// after the row, column and size changes have been applied.
							if(DatasetHelper.hasDatasetSettings(t)) {
								DatasetHelper.removeDataset(p, t);
								datasetRemoved = true;
							}
							t.setName(this.name);
						}
					}

					if (data.has("row")) t.setRow(this.row);
					if (data.has("column")) t.setColumn(this.column);
					if (data.has("height")) t.setHeight(this.height);
					if (data.has("width")) t.setWidth(this.width);

					if(DatasetHelper.hasDatasetSettings(t)) {
						if(datasetRemoved) {
							DatasetHelper.loadDataset(p, t);
						} else {
							DatasetHelper.updateDataset(p, t);
						}
					}

					putData(t, new ChildrenExclusionStrategy());
					this.succeed();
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

	@Override
	public void rollback() {
	}
}
