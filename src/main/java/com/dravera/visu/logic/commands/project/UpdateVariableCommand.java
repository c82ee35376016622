/*
 * Updates a project variable's name, fqn, data type and description from a JSON data object and
 * returns the variable without its children. readParameters stores the keys that are present, and
 * execute applies them in a fixed order: name, data type, fqn, then description. A rename builds a
 * refactor message from getProperties and broadcasts it through the controller, while a name that
 * is already taken ends with fail(401). After success, the project's valid datasets are refreshed
 * if the name changed or a new fqn yielded a graph type.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NameExistsException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.Variable;

import java.util.Map;
import java.util.Stack;
import java.util.UUID;

public final class UpdateVariableCommand extends ProjectEntityCommand {
	private String name;
	private String fqn;
	private String description;
	private DataType dataType;

	public UpdateVariableCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override
	public void prepare() {
		// nothing to do
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getUuidParam("visuVariableUUID") != null && getJsonObjectParam("data") != null;
	}

	private boolean readParameters(JsonObject data) {
		try {
			// The name is trimmed before any comparison, so " speed " is checked and stored as
			// "speed".
			if (data.has("name")) this.name = JsonAccessor.getString(data, "name").trim();
			if (data.has("fqn")) this.fqn = JsonAccessor.getString(data, "fqn");
			if (data.has("description")) this.description = JsonAccessor.getString(data, "description");
			if (data.has("dataType")) this.dataType = JsonAccessor.getEnum(data, "dataType", DataType.class);

		} catch (FieldNotFoundException | ChainedException e) {
			ExceptionReporter.reportException(e);
			return false;
		}
		return true;
	}

	@Override
	public void execute() {
		try {
			boolean refreshDatasets = false;
			Project p = this.getProjectModel();
			Variable vvar = p.getVariablesContainer().getVariableById(getUuidParam("visuVariableUUID"));

			if (vvar != null) {
				if (readParameters(getJsonObjectParam("data"))) {
					if (name != null) {
						String oldName = vvar.getName();

						// The comparison is case-sensitive. Example: speed to Speed takes the
						// first branch without asking isNameFree, and speed to rpm needs rpm to be
						// free.
						if (!oldName.equals(this.name)) {

							// A case-only rename skips the free-name check; in both branches
							// getProperties renames the variable, and the refactor message is broadcast.
							if(oldName.equalsIgnoreCase(this.name)) {
								String broadcast = VisuUtils.buildResponseJson(ApplicationPaths.getRefactorTag(), 200,
										new Gson().toJsonTree(vvar.getProperties(this.name)).getAsJsonObject());
								this.getController().broadcast(broadcast);

							} else if (p.getVariablesContainer().isNameFree(this.name)) {
								String broadcast = VisuUtils.buildResponseJson(ApplicationPaths.getRefactorTag(), 200,
										new Gson().toJsonTree(vvar.getProperties(this.name)).getAsJsonObject());
								this.getController().broadcast(broadcast);
							} else {
								throw new NameExistsException();
							}

							// This is reached only when the name really changed; a
							// NameExistsException jumps straight to the catch and nothing later in
							// this method runs.
							refreshDatasets = true;
						}
					}

					// A given dataType is set here but is overwritten below when the fqn changes
					// and the graph supplies a type.
					if (dataType != null) {
						vvar.setDataType(dataType);
					}

					if (fqn != null) {
						// An unchanged fqn skips the graph lookup, and its type is not re-derived.
						if(!fqn.equals(vvar.getFqn())) {
							vvar.setFqn(fqn);

							DataType newVisuType = null;
							Stack path = this.getProjectModel().getGraphHelper().findPath(fqn);
							if(path != null) {
								// The top type node of the found path provides the type. If the
								// path, the node or its type is null, the variable keeps the
								// dataType set above, and this step does not set refreshDatasets.
								TypeNode typeNode = NodePaths.topTypeNode(path);
								if (typeNode != null && typeNode.getVisuType() != null) {
									newVisuType = typeNode.getVisuType();
									refreshDatasets = true;
								}
							}

							// override model type with the node's type if it
							// could be determined
							if (newVisuType != null) {
								vvar.setDataType(newVisuType);
							}
						}
					}

					if (description != null) {
						vvar.setDescription(description);
					}

					putData(vvar, new ChildrenExclusionStrategy());
					this.succeed();

					// Datasets are refreshed only after the command has already been marked
					// successful.
					if (refreshDatasets) {
						DatasetHelper.refreshValidDatasets(p);
					}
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
