package com.dravera.visu.model.definitions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@link AbstractDefinition} class is an abstract class which contains basic elements for all definitions (eg. properties for master, table or simple).
 *
 */
public abstract class AbstractDefinition implements PropertyDefinition {
	private static final String		NAME_KEY				= "name";
	protected static final String	PROPERTY_TYPE_KEY		= "propertyType";
	private static final String		VALIDATION_KEY			= "validation";
	private String					name;
	private List<RuleDefinition> validationDefinitions;

	/** Default constructor */
	protected AbstractDefinition() {
		super();
	}

	/**
	 * Getter of the name property.
	 *
	 * @return value of the name property.
	 */
	@Override
	public final String getName() {
		return this.name;
	}

	/**
	 * Setter of the name property.
	 *
	 * @param _name
	 *            new value of name property.
	 */
	private void setName(final String _name) {
		this.name = _name;
	}

	/**
	 * Getter of the validationDefinitions property.
	 *
	 * @return value of the validationDefinitions property.
	 */
	@Override
	public final List<RuleDefinition> getValidationDefinitions() {
		return this.validationDefinitions;
	}

	/**
	 * Setter of the validationDefinitions property.
	 *
	 * @param _validationDefinitions
	 *            new value of validationDefinitions property.
	 */
	private void setValidationDefinitions(final List<RuleDefinition> _validationDefinitions) {
		this.validationDefinitions = _validationDefinitions;
	}

	private static List<RuleDefinition> parseValidationDefinitions(final JsonObject jsonObject)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException {
		final List<RuleDefinition> validationDefinitions = new LinkedList<>();
		final JsonArray arrayOfValidationDefinitions = JsonAccessor.getArray(jsonObject, VALIDATION_KEY);

		for (final JsonElement elem : arrayOfValidationDefinitions) {
			final JsonObject obj = JsonAccessor.asObject(elem);
			final RuleDefinition validationDefinition = RuleDefinition.fromJson(obj);
			validationDefinitions.add(validationDefinition);
		}
		return validationDefinitions;
	}

	@Override
	public void readFromJson(final JsonObject jsonObject, final Map<String, ViewDefinition> allViewDefinitions)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException {
		this.setName(JsonAccessor.getString(jsonObject, NAME_KEY));
		this.setValidationDefinitions(parseValidationDefinitions(jsonObject));
	}
}
