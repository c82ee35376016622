/*
 * Models a master property: a value definition that also carries a list of value strings and
 * nested slave property definitions. readFromJson fills the inherited name, validation and value
 * fields first, then the values array. It then builds each slave through DefinitionFactory and
 * parses it recursively with the same view map. isEnabled combines the master's own converter
 * check with its slaves' checks, and getPropertyType reports MASTER instead of the SIMPLE kind
 * ValueDefinition returns.
 */
package com.dravera.visu.model.definitions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.ContainerKind;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@link MasterPropertyDefinition} class represents a definition of a master property where need choose value of master. It is one of implementations of
 * {@link ValueDefinition} which is implementation of {@link PropertyDefinition}.
 *
 */
public final class MasterPropertyDefinition extends ValueDefinition {
	private static final String			VALUES_TO_DISABLE_SLAVES_FOR_KEY	= "valuesToDisableSlavesFor";
	private static final String			SLAVE_PROPERTIES_KEY				= "slaveProperties";
	/**
	 * readFromJson only appends to these lists, so a second call on the same instance adds to the
	 * earlier entries; the getters expose them read-only.
	 */
	private final List<String>			values								= new LinkedList<>();
	private final List<PropertyDefinition> properties						= new LinkedList<>();

	/** Default constructor */
	protected MasterPropertyDefinition() {
		super();
	}

	@Override
	public ContainerKind getPropertyType() {
		return ContainerKind.MASTER;
	}

	/**
	 * Getter of the values property.
	 *
	 * @return value of the values property.
	 */
	public List<String> getValues() {
		return Collections.unmodifiableList(this.values);
	}

	/**
	 * Getter of the slaveProperties property.
	 *
	 * @return value of the slaveProperties property.
	 */
	public List<PropertyDefinition> getSlaveProperties() {
		return Collections.unmodifiableList(this.properties);
	}

	/**
	 * Stops at the first enabled slave; with no slaves it returns false.
	 */
	private boolean hasEnabledSlave(final Map<String, ViewDefinition> allViewDefinitions) {
		final List<PropertyDefinition> slaveDefinitions = this.getSlaveProperties();
		for (final PropertyDefinition slaveDefinition : slaveDefinitions) {
			if (slaveDefinition.isEnabled(allViewDefinitions)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEnabled(final Map<String, ViewDefinition> allViewDefinitions) {
		// Short-circuits: when the master's own converter is dynamic, the slaves are not checked.
		// Example: a non-dynamic converter with one table slave whose schema view has a dynamic
		// property still yields true.
		return super.isEnabled(allViewDefinitions) || this.hasEnabledSlave(allViewDefinitions);
	}

	@Override
	public void readFromJson(final JsonObject jsonObject, final Map<String, ViewDefinition> allViewDefinitions)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException {
		super.readFromJson(jsonObject, allViewDefinitions);

		final JsonArray valuesJsonArray = JsonAccessor.getArray(jsonObject, VALUES_TO_DISABLE_SLAVES_FOR_KEY);

		for (final JsonElement element : valuesJsonArray) {
			this.values.add(JsonAccessor.asString(element));
		}

		final JsonArray slavesJsonArray = JsonAccessor.getArray(jsonObject, SLAVE_PROPERTIES_KEY);

		// Each slave's kind comes from its own propertyType field, so a slave may itself be a
		// master or a table, and a table slave needs its schema already present in
		// allViewDefinitions.
		for (final JsonElement element : slavesJsonArray) {
			final JsonObject slaveObject = JsonAccessor.asObject(element);
			final PropertyDefinition slaveProperty = DefinitionFactory.createDefinition(slaveObject);
			slaveProperty.readFromJson(slaveObject, allViewDefinitions);
			this.properties.add(slaveProperty);
		}
	}
}
