package com.dravera.visu.model.definitions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ViewDefinition {
	private static final String NAME_KEY = "name";
	private static final String PROPERTIES_KEY = "properties";
	private final String name;
	private final List<SimplePropertyDefinition> properties;

	/**
	 * Creates the ViewDefinition by the name and the properties of the view.
	 *
	 * @param _name
	 *            the name of the view.
	 * @param _properties
	 *            the properties of the view.
	 */
	private ViewDefinition(final String _name, final List<SimplePropertyDefinition> _properties) {
		this.name = _name;
		this.properties = _properties;
	}

	/**
	 * Getter of the name property.
	 *
	 * @return value of the name property.
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Getter of the viewProperties property.
	 *
	 * @return value of the properties property.
	 */
	public List<SimplePropertyDefinition> getProperties() {
		return Collections.unmodifiableList(this.properties);
	}

	/**
	 * Parses a JsonObject representing a ViewDefinition into a new ViewDefinition object.
	 *
	 * @param jsonObject
	 *            JsonObject containing ViewDefinition of type property.
	 */
	private static ViewDefinition parseDefinition(final JsonObject jsonObject, final Map<String, ViewDefinition> allViews)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException {
		final String name = JsonAccessor.getString(jsonObject, NAME_KEY);
		final List<SimplePropertyDefinition> properties = new LinkedList<>();
		for (final JsonElement elem : JsonAccessor.getArray(jsonObject, PROPERTIES_KEY)) {
			final JsonObject object = JsonAccessor.asObject(elem);
			final SimplePropertyDefinition viewProperty = new SimplePropertyDefinition();
			viewProperty.readFromJson(object, allViews);
			properties.add(viewProperty);
		}
		return new ViewDefinition(name, properties);
	}

	/**
	 * Parses an array of ViewDefinitions from a JsonArray given as a parameter.
	 *
	 * @param jsonArray
	 *            {@link JsonArray} containing ViewDefinitions.
	 * @return all ViewDefinitions mapped with their names.
	 */
	public static Map<String, ViewDefinition> parseAll(final JsonArray jsonArray)
			throws FieldNotFoundException, ChainedException, ValidationDefinitionException, TypeNotDefinedException {
		final Map<String, ViewDefinition> allViewDefinitions = new HashMap<>();
		for (final JsonElement elem : jsonArray) {
			final JsonObject object = JsonAccessor.asObject(elem);
			final ViewDefinition view = parseDefinition(object, allViewDefinitions);
			allViewDefinitions.put(view.getName(), view);
		}
		return allViewDefinitions;
	}
}
