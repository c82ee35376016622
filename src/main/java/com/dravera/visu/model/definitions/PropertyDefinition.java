package com.dravera.visu.model.definitions;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.model.enums.ContainerKind;

import java.util.List;
import java.util.Map;

/**
 * The {@link PropertyDefinition} interface represents a definition of a property, and is a base for another definitions like {@link SimplePropertyDefinition},
 * {@link TablePropertyDefinition} or {@link MasterPropertyDefinition}.
 *
 */
public interface PropertyDefinition {
	/**
	 * Getter of the name property.
	 *
	 * @return value of the name property.
	 */
	public String getName();

	/**
	 * Getter of the validationDefinitions property.
	 *
	 * @return value of the validationDefinitions property.
	 */
	public List<RuleDefinition> getValidationDefinitions();

	/**
	 * Getter of the propertyType property.
	 *
	 * @return value of the propertyType property.
	 */
	public ContainerKind getPropertyType();

	/**
	 * Checks whether property is enabled. It also checks slaves of master. If property for table is enabled, means that at least one of slaves is enabled, this method will return true.
	 */
	public boolean isEnabled(final Map<String, ViewDefinition> allViewDefinitions);

	/**
	 * Takes the {@link JsonObject} given by parameter, and parses it into object of this class.
	 *
	 * @param jsonObject
	 *            the {@link JsonObject} which stores record for class
	 */
	public void readFromJson(final JsonObject jsonObject, final Map<String, ViewDefinition> allViewDefinitions)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException;
}
