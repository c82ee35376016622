/*
 * A list property whose elements are themselves ListProperty items built from a view definition.
 * copy() builds a LIST_PROPERTY through ElementFactory, moves every element into it as a copy, and
 * puts it in this item's place under the parent.
 */
package com.dravera.visu.model.model;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.LinkedList;
import java.util.UUID;

public final class ListProperty extends SchemaListProperty {
	private ListProperty(String name, int index) {
		super(name, index);
	}

	public ListProperty(TablePropertyDefinition d, UUID id, int index) {
		super(d, id, index);
	}

	@Override
	public IndexedModelItem instantiate(int length, ViewDefinition def) {
		// The new element's index is the length argument, and its name comes from makeUniqueName
		// on the view name. Its children get ordinals 0, 1, 2… in the definition's property order.
		ListProperty instance = new ListProperty(makeUniqueName(def.getName()), length);
		int pos = 0;
		for (SimplePropertyDefinition spd : def.getProperties()) {
			instance.addChild(new SimpleProperty2(spd, VisuUtils.newUuid(), pos++, length));
		}
		// The element is registered on this list before it is returned, so callers need not add
		// it.
		this.addElement(instance);
		return instance;
	}

	@Override
	public IndexedModelItem copy() {
		SchemaListProperty clone = (SchemaListProperty) ElementFactory.create(VisuObjectType.LIST_PROPERTY);

		clone.setName(getName());
		clone.setId(getId());
		clone.setIndex(getIndex());
		clone.setSchema(getSchema());

		clone.setValidations(getValidations());

		// Loops over a snapshot because each element is detached with removeChild inside the loop.
		// Afterwards this item has no elements, and the clone holds their copies.
		for (IndexedModelItem propertyToCopy : new LinkedList<IndexedModelItem>(getElements())) {
			removeChild(propertyToCopy);
			IndexedModelItem clonedChild = propertyToCopy.copy();
			clone.addElement(clonedChild);
		}

		// The clone replaces this item under the same parent, so the original is detached from the
		// tree.
		VisuNode parent = getParent();
		if (parent != null) {
			parent.removeChild(this);
			parent.addChild(clone);
		}

		// The validation map entries are added after the clone is attached to the parent.
		clone.getValidationMap().putAll(this.getValidationMap());

		return clone;
	}
}
