/*
 * Adds a new item at a requested index to a schema list property found by propertyUUID and returns
 * the new item. execute resolves the property through the project's variable tracker and its
 * schema name through the controller's definitions, then instantiates the item. Each failed lookup
 * ends the command with fail(400). prepare and rollback do nothing.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.logic.gson.SchemaExclusionStrategy;
import com.dravera.visu.logic.gson.ValidationDefinitionsExclusionStrategy;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.model.ListProperty;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.Tile;

import java.util.Map;
import java.util.UUID;

public final class AddPropertyCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public AddPropertyCommand(VisuAction action, UUID messageId, ProjectController controller,
							  Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override
	public void prepare() {
		// nothing to do
	}

	@Override
	public boolean isValid() {
		// All four parameters must be present; the range of index is not checked here.
		return super.isValid() && getUuidParam("containerUUID") != null
					&& getUuidParam("tileUUID") != null
					&& getUuidParam("propertyUUID") != null
					&& getIntegerParam("index") != null;
	}

	@Override
	public void execute() {
		SchemaListProperty slp = this.getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("propertyUUID"), SchemaListProperty.class);
		if(slp != null) {

			// For a ListProperty, toRootModel runs first and the property is then fetched again by
			// the same UUID, so the later steps use the object the tracker holds afterwards.
			if(slp instanceof ListProperty) {
				this.toRootModel(slp);

				// look up the property again
				slp = this.getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("propertyUUID"), SchemaListProperty.class);
			}

			// Three checks must pass in turn: a non-empty schema name, a property that casts to
			// Tile, and a schema name that maps to a known view definition.
			if (!slp.getSchema().isEmpty()) {
				Tile t = VisuUtils.castModel(slp, Tile.class);
				if(t != null) {
					ViewDefinition viewDefinition = getController().getAllDefinitions().get(slp.getSchema());
					if(viewDefinition != null) {

						IndexedModelItem newListProperty = null;

						// Only the NavigationList definition goes through
						// instantiateNavigationItem, which also takes the project model.
						if(viewDefinition.getName().equals("NavigationList")) {
							newListProperty = slp.instantiateNavigationItem(
									getIntegerParam("index"), viewDefinition, this.getProjectModel());

						} else {
							newListProperty = slp.instantiate(getIntegerParam("index"), viewDefinition);
						}

						putData(newListProperty,
								new ChildrenExclusionStrategy(),
								new ValidationDefinitionsExclusionStrategy(),
								new SchemaExclusionStrategy());

						this.succeed();

					} else {
						this.fail(400);
					}
				} else {
					this.fail(400);
				}
			} else {
				this.fail(400);
			}

		} else {
			this.fail(400);
		}

	}

	@Override
	public void rollback() {
		// NOTE: This method is not needed.
	}

}
