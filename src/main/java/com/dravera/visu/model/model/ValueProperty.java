/*
 * Base for indexed properties holding one string value tagged with a source type, plus a default,
 * optional per-locale translations and a data-group flag. The definition constructor resolves the
 * default and seeds the value. applyRules turns rule definitions into validators, and readFields
 * restores state from JSON. setValueType also sets the value's scope, which getItemsByType uses to
 * decide whether to report the value.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.RuleDefinition;
import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.definitions.ValueDefinition;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.enums.Scope;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.validation.ConstantInputValidator;
import com.dravera.visu.model.validation.DeviceExistsValidator;
import com.dravera.visu.model.validation.ExpressionValidator;
import com.dravera.visu.model.validation.GreaterThanFractionValidator;
import com.dravera.visu.model.validation.ImageExistsValidator;
import com.dravera.visu.model.validation.IncompatibleTileDataTypeValidator;
import com.dravera.visu.model.validation.LessThanOrEqualToDifferenceValidator;
import com.dravera.visu.model.validation.MultiLanguageValueValidator;
import com.dravera.visu.model.validation.PropertyGroupValidator;
import com.dravera.visu.model.validation.PropertyValueSetValidator;
import com.dravera.visu.model.validation.ScreenExistsValidator;
import com.dravera.visu.model.validation.Validator;
import com.dravera.visu.model.validation.ValueEqualToValidator;
import com.dravera.visu.model.validation.ValueNotBetweenValidator;
import com.dravera.visu.model.validation.VariableMissingValidator;
import com.dravera.visu.model.validation.WritableVariableValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class ValueProperty extends IndexedModelItem {
	public static final String VALUE_KEY = "value";
	public static final String TRANSLATIONS_KEY = "translations";
	public static final String TRANSLATED_KEY = "translated";
	public static final String VALUE_TYPE_KEY = "valueType";
	public static final String DEFAULT_VALUE_KEY = "defaultValue";
	public static final String IS_DATA_GROUP_VARIABLE_KEY = "isDataGroupVariable";
	public static final String PROPERTY_VALUE_KEY = "propertyValue";

	protected static final String EMPTY_STRING = new String();

	/**
	 * Its scope is never set directly; setValueType derives it from the source type.
	 */
	private final NamedValue value = new NamedValue(VALUE_KEY);

	private com.dravera.visu.model.enums.ValueSource valueType;
	private String defaultValue;
	private Map<String, String> translations;
	private boolean isDataGroupVariable;
	/**
	 * Transient and not read by readFields; onDefinitionLoaded is what sets it after
	 * deserialization.
	 */
	private transient boolean translatable;

	protected ValueProperty(VisuObjectType type) {
		super(type);
	}

	public ValueProperty(VisuObjectType type, ValueDefinition d, UUID id, int index, int position) {
		super(type, d.getName(), id, index, d.getValidationDefinitions());

		setTranslatable(d.isTranslated());
		// The definition's default is passed through its converter together with the position
		// argument.
		setDefaultValue(d.getConverter().resolve(d.getDefaultValue(), position));
		setValueType(d.getDefaultValueType());
		// setValueType must run first, since getValueType() is dereferenced here. A VARIABLE
		// source starts with an empty value; every other source starts with the default.
		setValue(getValueType().equals(com.dravera.visu.model.enums.ValueSource.VARIABLE) ? EMPTY_STRING : getDefaultValue());
		setDataGroupVariable(d.isDataGroupVariable());
	}

	@Override
	public final void applyRules(List<RuleDefinition> rules) {
		for (RuleDefinition rule : rules) {
			switch (rule.getRule()) {
			case COMPATIBLE_DATA_TYPE:
			case COMPATIBLE_BLOCK_DATA_TYPE:
				this.addValidation(new IncompatibleTileDataTypeValidator(DataType.fromName(rule.getParameters().get(0))));
				break;
			case VARIABLE_IS_WRITABLE:
				// The parameter is passed only when exactly one is given; with zero or several,
				// the validator gets null.
				this.addValidation(new WritableVariableValidator(rule.getParameters().size() == 1 ? rule.getParameters().get(0) : null));
				break;
			case VARIABLE_EXISTS:
				this.addValidation(new VariableMissingValidator());
				break;
			case NOT_EQUALS:
				this.addValidation(new ValueEqualToValidator(rule.getParameters().get(0)));
				break;
			case LESS_THAN_DIFFERENCE:
				this.addValidation(new LessThanOrEqualToDifferenceValidator(rule.getParameters().get(0), rule.getParameters().get(1)));
				break;
			case GREATER_THAN_FRACTION_OF_DIFFERENCE:
				this.addValidation(new GreaterThanFractionValidator(rule.getParameters().get(0), rule.getParameters().get(1),
					Double.parseDouble(rule.getParameters().get(2))));
				break;
			case SCREEN_EXISTS:
				this.addValidation(new ScreenExistsValidator());
				break;
			case BETWEEN_VALUES_OF:
				this.addValidation(new ValueNotBetweenValidator(rule.getParameters().get(0), rule.getParameters().get(1)));
				break;
			case NOT_CONSTANT_WHEN_INPUT:
				this.addValidation(new ConstantInputValidator(rule.getParameters().get(0)));
				break;
			case ONE_OF_GROUP_MANDATORY:
				addValidation(new PropertyGroupValidator(rule.getParameters()));
				break;
			case EXPR_SCRIPT:
				addValidation(ExpressionValidator.fromDefinition(rule.getParameters()));
				break;
			case DEVICE_EXISTS:
				this.addValidation(new DeviceExistsValidator());
				break;
			case IMAGE_EXISTS:
				this.addValidation(new ImageExistsValidator());
				break;
			case MANDATORY:
				addValidation(new MultiLanguageValueValidator());
				break;
			case MANDATORY_IF_VARIABLE:
				addValidation(new PropertyValueSetValidator());
				break;
			// Rules not listed add no validator.
			default:
				// ignore
			}
		}
	}

	@Override
	public final List<NamedValue> getItemsByType(Scope type) {
		// The value is appended only when its scope equals the requested one, so a property
		// reports at most one NamedValue of its own.
		List<NamedValue> list = super.getItemsByType(type);

		if (this.value.getType().equals(type)) {
			list.add(this.value);
		}

		return list;
	}

	public final String getValue() {
		return this.value.getValue();
	}

	public void setValue(String value) {
		this.value.setValue(value);
	}

	public void removeTranslation(String locale) {
		if (this.translations != null) {
			// Keys are lowercased, so "EN" and "en" address the same entry.
			this.translations.remove(locale.toLowerCase());
		}
	}

	/**
	 * Throws when the property is not translatable. Text equal to the default removes that locale
	 * instead of storing it: with default "Start", putTranslation("DE", "Start") drops "de". An
	 * emptied map is reset to null, so null means no translations.
	 */
	public void putTranslation(String locale, String localeString) {
		if (!isTranslatable()) {
			throw new UnsupportedOperationException();
		}

		if (this.translations == null) {
			this.translations = new HashMap<String, String>();
		}
		if (this.defaultValue.equals(localeString)) {
			this.removeTranslation(locale);
		} else {
			this.translations.put(locale.toLowerCase(), localeString);
		}
		if (this.translations.isEmpty()) {
			this.translations = null;
		}
	}

	@Override
	public void checkNames(Set<String> supportedLanguages) {
		super.checkNames(supportedLanguages);

		if (this.translations != null) {
			// retainAll drops translations for unsupported languages and returns true only if
			// something was removed; only then is the item enabled.
			if (this.translations.keySet().retainAll(supportedLanguages)) {
				setEnabled(true);
			}
		}
	}

	public String getTranslation(String locale) {
		// Falls back to the default when there is no map or no entry for the lowercased locale.
		String translation = this.translations == null ? null : this.translations.get(locale.toLowerCase());

		return translation == null ? this.getDefaultValue() : translation;
	}

	public final com.dravera.visu.model.enums.ValueSource getValueType() {
		return valueType;
	}

	public final void setValueType(com.dravera.visu.model.enums.ValueSource valueType) {
		this.valueType = valueType;
		// The value's scope follows the source type, so a null valueType fails here on getScope().
		this.value.setType(this.getValueType().getScope());
	}

	public final String getDefaultValue() {
		return defaultValue;
	}

	protected final void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public final boolean isDataGroupVariable() {
		return isDataGroupVariable;
	}

	public final void setDataGroupVariable(boolean isDataGroupVariable) {
		this.isDataGroupVariable = isDataGroupVariable;
	}

	@Override
	protected final boolean applyValidation(Validator validation, boolean revalidate) {
		// Exposes the current value under PROPERTY_VALUE_KEY before the superclass runs the
		// validator.
		validation.setTranslationParameter(PROPERTY_VALUE_KEY, this.getValue());
		return super.applyValidation(validation, revalidate);
	}

	@Override
	protected void readFields(JsonObject json) throws ChainedException {
		super.readFields(json);
		try {
			// Value, value type, default and data-group flag are all required; a failed lookup is
			// rewrapped with the JSON text.
			setValue(JsonAccessor.getString(json, VALUE_KEY));
			setValueType(JsonAccessor.getEnum(json, VALUE_TYPE_KEY, com.dravera.visu.model.enums.ValueSource.class));
			setDefaultValue(JsonAccessor.getString(json, DEFAULT_VALUE_KEY));
			setDataGroupVariable(JsonAccessor.getBoolean(json, IS_DATA_GROUP_VARIABLE_KEY));

			// getAsJsonObject yields null when the member is absent, so translations stay unset.
			// Keys present are stored as written, without lowercasing.
			JsonObject translations = json.getAsJsonObject(TRANSLATIONS_KEY);
			if (translations != null) {
				this.translations = new HashMap<>();
				for (Map.Entry<String, JsonElement> translation : translations.entrySet()) {
					this.translations.put(translation.getKey(), translation.getValue().getAsString());
				}
			}

			// An IMAGE value is registered by this item's id with the project's lock tracker, but
			// only when a project is reachable from this node.
			if (getValueType().equals(com.dravera.visu.model.enums.ValueSource.IMAGE)) {
				Project project = VisuUtils.toProject((VisuNode) this);
				if (project != null) {
					project.getLockTracker().setResource(getId(), getValue());
				}
			}
		} catch (FieldNotFoundException | ChainedException e) {
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	public boolean isTranslatable() {
		return translatable;
	}

	protected void setTranslatable(boolean b) {
		this.translatable = b;
	}

	@Override
	protected void onDefinitionLoaded(PropertyDefinition def) {
		// Only a SimplePropertyDefinition resets the flag; other definition types leave it
		// unchanged.
		if (def instanceof SimplePropertyDefinition) {
			setTranslatable(((SimplePropertyDefinition) def).isTranslated());
		}
	}

	public final boolean hasTranslatableValue() {
		// True only when the property is translatable and its current source is constant.
		return this.isTranslatable() && this.getValueType().isConstant();
	}
}
