/*
 * Gives the simple property a copy() that rebuilds it as a SIMPLE_PROPERTY and swaps it into the
 * parent. Translation storage is disabled, and lookups always return the default value.
 */
package com.dravera.visu.model.model;

import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.UUID;

public final class SimpleProperty2 extends SimpleProperty {
	protected SimpleProperty2() {
	}

	public SimpleProperty2(SimplePropertyDefinition d, UUID id, int index, int length) {
		super(d, id, index, length);
	}

	@Override
	public IndexedModelItem copy() {
		// The scalar fields and validations are carried over; translations are not copied, and
		// there are no children to move.
		SimpleProperty clone = (SimpleProperty) ElementFactory.create(VisuObjectType.SIMPLE_PROPERTY);

		clone.setName(getName());
		clone.setId(getId());
		clone.setIndex(getIndex());
		clone.setDefaultValue(getDefaultValue());
		clone.setTranslatable(isTranslatable());
		clone.setValue(getValue());
		clone.setValueType(getValueType());
		clone.setDataGroupVariable(isDataGroupVariable());

		clone.setValidations(getValidations());

		VisuNode parent = getParent();
		if (parent != null) {
			parent.removeChild(this);
			parent.addChild(clone);
		}

		clone.getValidationMap().putAll(this.getValidationMap());

		return clone;
	}

	@Override
	public void putTranslation(String locale, String localeString) {
		// no translation available
	}

	@Override
	public String getTranslation(String locale) {
		return this.getDefaultValue();
	}
}
