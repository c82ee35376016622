/*
 * Abstract leaf model item bound to a namespace entry through its fqn, with a data type and a
 * description. isValid checks the fqn against the project graph: an empty fqn raises the
 * configuration warning, an unknown path or a path without a typed top node raises an
 * invalid-namespace error, and a resolved node whose type differs from the element's data type
 * raises a data-type error. A static helper counts the distinct non-empty fqns of a project's
 * variables.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;

public abstract class TypedElement extends ModelItem {
	public static final String TARGET_TYPE_KEY = "targetType";
	public static final String CURRENT_TYPE_KEY = "currentType";
	public static final String SUB_TYPE_KEY = "subType";
	public static final String DATA_TYPE_KEY = "dataType";
	public static final String FQN_KEY = "fqn";
	public static final String DESCRIPTION_KEY = "description";

	protected static final DataType DEFAULT_DATA_TYPE = DataType.ANY;
	protected static final String EMPTY_FQN = new String();
	protected static final String EMPTY_DESCRIPTION = new String();
	protected static final String DESCRIPTION_VALIDATION = "description_validation";
	protected static final String CONFIGURATION_VALIDATION = "configuration_validation";
	protected static final String DATA_TYPE_VALIDATION = "data_type_validation";
	protected static final String FQN_VALIDATION = "fqn_validation";

	private DataType dataType;
	private String fqn;
	private String description;

	/**
	 * Leaves data type, fqn and description null until setters or readFields fill them.
	 */
	protected TypedElement(VisuObjectType type) {
		super(type);
	}

	protected TypedElement(VisuObjectType type, String name, UUID id) {
		super(type, name, id);

		// Defaults are data type ANY, an empty fqn and an empty description.
		setDataType(DEFAULT_DATA_TYPE);
		setFqn(EMPTY_FQN);
		setDescription(EMPTY_DESCRIPTION);
	}

	@Override
	public void addChild(VisuNode child) {
		// no children are allowed
	}

	@Override
	public void removeChild(VisuNode child) {
		// no children are allowed
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public String getFqn() {
		return fqn;
	}

	public void setFqn(String fqn) {
		this.fqn = fqn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isValid() {
		// Starts from the superclass result and ORs in the result of every updateValidation call,
		// so the method returns true if any of them returned true.
		boolean hasChanged = super.isValid();

		// The warning is active when the description is longer than 2048 characters.
		hasChanged |= updateValidation(DESCRIPTION_VALIDATION, null, getDescription().length() > 2048, Severity.WARNING, "longLengthExceeded");

		boolean fqnConfigured = !getFqn().isEmpty();

		// Subclasses can override validateConfiguration to change how a missing fqn is reported.
		hasChanged = validateConfiguration(hasChanged, fqnConfigured);

		// With no fqn there is nothing to resolve, and the invalid-namespace condition is passed
		// as false.
		if (!fqnConfigured) {
			hasChanged |= updateValidation(DATA_TYPE_VALIDATION, false, Severity.ERROR, "incompatibleVariableDataType");

			hasChanged |= updateValidation(FQN_VALIDATION, null, false, Severity.ERROR, "invalidNamespace");
		} else {
			Project prj = VisuUtils.toProject(this);
			// Resolves the fqn to a node path in the project's graph; null means there is no such
			// path.
			Stack pathOptional = prj.getGraphHelper().findPath(getFqn());

			boolean invalidPath = pathOptional == null;
			hasChanged |= updateValidation(FQN_VALIDATION, null, invalidPath, Severity.ERROR, "invalidNamespace");

			if (!invalidPath) {
				TypeNode node = NodePaths.topTypeNode(pathOptional);

				if (node == null || node.getVisuType() == null) {
					// Replaces the false just passed for FQN_VALIDATION: a path exists, but its
					// top type node or that node's type is missing.
					hasChanged |= updateValidation(FQN_VALIDATION, null, true, Severity.ERROR, "invalidNamespace");
				} else {
					// An identity comparison of the two types; with the default ANY, any node
					// whose type is not ANY raises the error, and both type names go into the
					// message parameters.
					boolean isDataTypeStillValid = node.getVisuType() == getDataType();

					Map<String, String> translationParameters = new HashMap<>();
					translationParameters.put(CURRENT_TYPE_KEY, getDataType().toString());
					translationParameters.put(TARGET_TYPE_KEY, node.getVisuType().toString());
					hasChanged |= updateValidation(DATA_TYPE_VALIDATION, null, !isDataTypeStillValid, Severity.ERROR, "incompatibleVariableDataType", null, translationParameters);
				}
			}
		}
		return hasChanged;
	}

	/**
	 * Raises the warning while no fqn is set, ORs its result into the given flag and returns it.
	 */
	protected boolean validateConfiguration(boolean hasChanged, boolean fqnConfigured) {
		hasChanged |= updateValidation(CONFIGURATION_VALIDATION, null, !fqnConfigured, Severity.WARNING, "namespaceElementNotConfigured");
		return hasChanged;
	}

	@Override
	protected void readFields(JsonObject json) throws ChainedException {
		super.readFields(json);
		try {
			// All three keys are required; a missing one fails the read with a ChainedException
			// holding the JSON text.
			setDataType(JsonAccessor.getEnum(json, DATA_TYPE_KEY, DataType.class));
			setFqn(JsonAccessor.getString(json, FQN_KEY));
			setDescription(JsonAccessor.getString(json, DESCRIPTION_KEY));
		} catch (FieldNotFoundException | ChainedException e) {
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	@Override
	public Collection<Problem> getProblems() {
		return super.getProblems();
	}

	/**
	 * Counts unique fqns over all project variables, ignoring null and empty ones: fqns a, a, b,
	 * empty and null give 2.
	 */
	public static int countDistinctNames(Project prj) {

		Set<String> mapper = new HashSet<>();
		for (Variable v : prj.getVisuVariables()) {
			mapper.add(v.getFqn());
		}

		mapper.remove(null);
		mapper.remove("");

		return mapper.size();
	}
}
