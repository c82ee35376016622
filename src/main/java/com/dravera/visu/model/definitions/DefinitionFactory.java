package com.dravera.visu.model.definitions;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.ContainerKind;

/**
 * DefinitionFactory class is factory class for creation of class which implements {@link PropertyDefinition}.
 *
 */
public final class DefinitionFactory {
	/** Default private constructor */
	private DefinitionFactory() {
	};

	/**
	 * Creates proper implementation of {@link PropertyDefinition}. Method takes proper type based on field {@link AbstractDefinition#PROPERTY_TYPE_KEY} in {@link JsonObject}.
	 *
	 * @param jsonObject
	 *            a JsonObject object
	 */
	protected static PropertyDefinition createDefinition(final JsonObject jsonObject) throws FieldNotFoundException, ChainedException {
		final ContainerKind propertyType = JsonAccessor.getEnum(jsonObject, AbstractDefinition.PROPERTY_TYPE_KEY, ContainerKind.class);

		switch (propertyType) {
		case SIMPLE:
			return new SimplePropertyDefinition();
		case MASTER:
			return new MasterPropertyDefinition();
		case TABLE:
			return new TablePropertyDefinition();
		default:
			throw new ChainedException("Json element is not an enum object. ");
		}
	}
}
