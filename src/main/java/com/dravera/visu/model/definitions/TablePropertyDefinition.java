package com.dravera.visu.model.definitions;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.ContainerKind;

import java.util.Map;

/**
 * The TablePropertyDefinition class represents a table property definition. It has fields of name, schema, and default rows. These elements are set from a {@link JsonObject}.
 *
 */
public final class TablePropertyDefinition extends AbstractDefinition {
	private static final String	SCHEMA_KEY		= "schema";
	private static final String	DEFAULT_ROWS_KEY	= "defaultRows";
	private String				schema;
	private int					defaultRows;

	/** Default constructor */
	protected TablePropertyDefinition() {
		super();
	}

	@Override
	public ContainerKind getPropertyType() {
		return ContainerKind.TABLE;
	}

	/**
	 * Getter of the schema property.
	 *
	 * @return value of the schema property.
	 */
	public String getSchema() {
		return this.schema;
	}

	/**
	 * Setter of the schema property.
	 *
	 * @param _schema
	 *            new value of schema property.
	 */
	public void setSchema(final String _schema) {
		this.schema = _schema;
	}

	/**
	 * Getter of the defaultRows property.
	 *
	 * @return value of the defaultRows property.
	 */
	public int getDefaultRows() {
		return this.defaultRows;
	}

	/**
	 * Setter of the defaultRows property.
	 *
	 * @param _defaultRows
	 *            new value of defaultRows property.
	 */
	public void setDefaultRows(final int _defaultRows) {
		this.defaultRows = _defaultRows;
	}

	@Override
	public boolean isEnabled(final Map<String, ViewDefinition> allViewDefinitions) {
		final ViewDefinition viewDefinition = allViewDefinitions.get(this.getSchema());
		for (final PropertyDefinition property : viewDefinition.getProperties()) {
			if (property.isEnabled(allViewDefinitions)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void readFromJson(final JsonObject jsonObject, final Map<String, ViewDefinition> allViewDefinitions)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException {
		super.readFromJson(jsonObject, allViewDefinitions);
		this.setSchema(JsonAccessor.getString(jsonObject, SCHEMA_KEY));

		if (!allViewDefinitions.containsKey(this.getSchema())) {
			throw new TypeNotDefinedException(this.getSchema());
		}

		this.setDefaultRows(JsonAccessor.getInt(jsonObject, DEFAULT_ROWS_KEY));
	}
}
