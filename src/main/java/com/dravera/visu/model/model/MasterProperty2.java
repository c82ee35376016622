/*
 * Gives the master property a copy() that rebuilds it as a MASTER_PROPERTY through ElementFactory
 * and swaps the copy into the parent. It also gives it a getTranslation that ignores the locale.
 */
package com.dravera.visu.model.model;

import com.dravera.visu.model.definitions.MasterPropertyDefinition;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.LinkedList;
import java.util.UUID;

public final class MasterProperty2 extends MasterProperty {
	protected MasterProperty2() {
	}

	public MasterProperty2(MasterPropertyDefinition d, UUID id, int index, int length) {
		super(d, id, index, length);
	}

	@Override
	public IndexedModelItem copy() {
		MasterProperty clone = (MasterProperty) ElementFactory.create(VisuObjectType.MASTER_PROPERTY);

		clone.setName(getName());
		clone.setId(getId());
		clone.setIndex(getIndex());
		clone.setDefaultValue(getDefaultValue());
		clone.setValue(getValue());
		clone.setValueType(getValueType());
		clone.setDataGroupVariable(isDataGroupVariable());
		// Appends to the clone's values list rather than replacing it.
		clone.getValues().addAll(getValues());

		clone.setValidations(getValidations());

		// Iterates a snapshot since elements are detached while looping. Each one is copied
		// recursively and added with addProperty, leaving this item without elements.
		for (IndexedModelItem propertyToCopy : new LinkedList<IndexedModelItem>(getElements())) {
			removeChild(propertyToCopy);
			IndexedModelItem clonedChild = propertyToCopy.copy();

			clone.addProperty(clonedChild);
		}

		// The clone takes this item's place under the parent.
		VisuNode parent = getParent();
		if (parent != null) {
			parent.removeChild(this);
			parent.addChild(clone);
		}

		clone.getValidationMap().putAll(this.getValidationMap());

		return clone;
	}

	@Override
	public String getTranslation(String locale) {
		return this.getDefaultValue();
	}
}
