/*
 * Resolves a given fqn against the project graph before the variable is created. When a path is
 * found, the fqn is replaced by its normalized path string. If the top type node has a type, that
 * type overrides the requested "dataType", and valid datasets are refreshed after creation.
 * Without a "name", an fqn yields a generated name; with neither a name nor an fqn, the variable
 * comes from findVisuVariable with "namePrefix".
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.logic.commands.ProjectCommand;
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

/**
 * Creates a variable either from an "fqn" or from a "namePrefix" and a "dataType".
 */
public final class CreateVariableCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public CreateVariableCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	// -- command interface ---------------------------------------------------

	@Override public void prepare() {
		// nothing to do
	}

	private void createVariable(Project project, String name, String fqn, DataType dataType) {
		Variable var = null;

		if (name == null) { // no name given, find unique from prefix
			var = project.findVisuVariable(getStringParam("namePrefix"));
		} else {
			var = project.createVisuVariable();
		}

		// The name is trimmed only here, after execute has checked the untrimmed value.
		if (name != null) var.setName(name.trim());
		if (fqn != null) var.setFqn(fqn);
		if (dataType != null) var.setDataType(dataType);
		putData(var, new ChildrenExclusionStrategy());

		this.succeed();
	}

	private String makeUniqueName(String baseName) {
		String name = baseName;
		int override = 0;
		// Loops while hasVisuVariableName returns false, appending a counter. For "a.b" it tries
		// "a.b", then "a.b_0", "a.b_1" and so on, and returns the first candidate for which the
		// call returns true.
		while (!getProjectModel().hasVisuVariableName(name)) {
			name = baseName + '_' + override++;
		}
		return name;
	}

	@Override public boolean isValid() {
		String dataType = getStringParam("dataType");
		if (dataType != null) {
			DataType dType = DataType.fromName(dataType);
			// An unknown type name rejects the command, while a missing "dataType" is allowed.
			if (dType == null) return false; // invalid data type
		}
		return super.isValid();
	}

	@Override public void execute() {
		boolean refreshDatasets = false;
		Project project = getProjectModel();
		String nativeFqn = null;
		// name of the variable to be created
		String name = getStringParam("name");
		String fqn = getStringParam("fqn");
		DataType dataType = DataType.fromName(getStringParam("dataType"));

		// A given name for which hasVisuVariableName returns false ends the command with 401
		// before anything is created.
		if (name != null && !project.hasVisuVariableName(name)) {
			this.fail(401);
			return;
		}

		if (fqn != null) {
			nativeFqn = fqn;
			Stack path = project.getGraphHelper().findPath(nativeFqn);
			if(path != null) {
				nativeFqn = NodePaths.toPathString(path, true);
				TypeNode typeNode = NodePaths.topTypeNode(path);
				if (typeNode != null && typeNode.getVisuType() != null) {
					dataType = typeNode.getVisuType();
					refreshDatasets = true;
				}

				fqn = nativeFqn;
			}

			name = ((name == null) ? makeUniqueName(fqn) : name);
		}

		createVariable(project, name, fqn, dataType);

		if (refreshDatasets) DatasetHelper.refreshValidDatasets(project);

	}

	@Override public void rollback() {
		// NOTE: This method is not needed.
	}
}
