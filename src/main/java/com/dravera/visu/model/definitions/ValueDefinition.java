package com.dravera.visu.model.definitions;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.ColorMode;
import com.dravera.visu.model.enums.ContainerKind;
import com.dravera.visu.model.enums.ValueSource;

import java.util.Map;

/**
 * The {@link ValueDefinition} class represents a definition of a property with a value. It is one of implementations of {@link PropertyDefinition}.
 *
 */
public abstract class ValueDefinition extends AbstractDefinition {
	private static final String DEFAULT_VALUE_KEY = "defaultValue";
	private static final String VALUE_TYPE_KEY = "valueType";
	private static final String IS_DATA_GROUP_VARIABLE_KEY = "isDataGroupVariable";
	private static final String CONVERTER_KEY = "converter";
	private static final String TRANSLATED_KEY = "translated";
	private String				defaultValue;
	private ValueSource			defaultValueType;
	private boolean				isDataGroupVariable;
	private ColorMode			converter;
	private boolean				translated;

	/** Default constructor */
	protected ValueDefinition() {
		super();
	}

	@Override
	public ContainerKind getPropertyType() {
		return ContainerKind.SIMPLE;
	}

	/**
	 * Getter of the defaultValue property.
	 *
	 * @return value of the defaultValue property.
	 */
	public final String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Setter of the defaultValue property.
	 *
	 * @param _defaultValue
	 *            new value of defaultValue property.
	 */
	private void setDefaultValue(final String _defaultValue) {
		this.defaultValue = _defaultValue;
	}

	/**
	 * Getter of the defaultValueType property.
	 *
	 * @return value of the defaultValueType property.
	 */
	public final ValueSource getDefaultValueType() {
		return this.defaultValueType;
	}

	/**
	 * Setter of the defaultValueType property.
	 *
	 * @param _defaultValueType
	 *            new value of defaultValueType property.
	 */
	private void setDefaultValueType(final ValueSource _defaultValueType) {
		this.defaultValueType = _defaultValueType;
	}

	/**
	 * Getter of the isDataGroupVariable property.
	 *
	 * @return value of the isDataGroupVariable property.
	 */
	public final boolean isDataGroupVariable() {
		return this.isDataGroupVariable;
	}

	/**
	 * Setter of the isDataGroupVariable property.
	 *
	 * @param _isDataGroupVariable
	 *            new value of isDataGroupVariable property.
	 */
	private void setDataGroupVariable(final boolean _isDataGroupVariable) {
		this.isDataGroupVariable = _isDataGroupVariable;
	}

	/**
	 * Getter of the converter property.
	 *
	 * @return value of the converter property.
	 */
	public final ColorMode getConverter() {
		return this.converter;
	}

	/**
	 * Setter of the converter property.
	 *
	 * @param _converter
	 *            new value of converter property.
	 */
	private void setConverter(final ColorMode _converter) {
		this.converter = _converter;
	}

	@Override
	public boolean isEnabled(final Map<String, ViewDefinition> allViewDefinitions) {
		return this.getConverter().isDynamic();
	}

	@Override
	public void readFromJson(final JsonObject jsonObject, final Map<String, ViewDefinition> allViewDefinitions)
			throws ChainedException, FieldNotFoundException, ValidationDefinitionException, TypeNotDefinedException {
		super.readFromJson(jsonObject, allViewDefinitions);

		setTranslated(JsonAccessor.getBoolean(jsonObject, TRANSLATED_KEY));
		setDefaultValue(JsonAccessor.getString(jsonObject, DEFAULT_VALUE_KEY));
		setDefaultValueType(JsonAccessor.getEnum(jsonObject, VALUE_TYPE_KEY, ValueSource.class));
		setDataGroupVariable(JsonAccessor.getBoolean(jsonObject, IS_DATA_GROUP_VARIABLE_KEY));
		setConverter(JsonAccessor.getEnum(jsonObject, CONVERTER_KEY, ColorMode.class));
	}

	public boolean isTranslated() {
		return this.translated;
	}

	public void setTranslated(final boolean _translated) {
		this.translated = _translated;
	}
}
