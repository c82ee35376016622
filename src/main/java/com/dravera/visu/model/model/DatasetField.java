/*
 * Leaf model item describing one field of a dataset: its fqn, value type, length and position
 * index, all restored from JSON by readFields.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.ValueType;
import com.dravera.visu.model.enums.VisuObjectType;

public final class DatasetField extends ModelItem {
	protected static final VisuObjectType ELEMENT_TYPE = VisuObjectType.DATASET_FIELD;

	public static final String FQN_KEY = "fqn";
	public static final String FIELD_TYPE_KEY = "fieldType";
	public static final String LENGTH_KEY = "length";
	public static final String INDEX_KEY = "index";

	private String fqn;
	private ValueType fieldType;
	private int length;
	/**
	 * Position within the owning Dataset; Dataset.addChild and its renumbering overwrite it, so a
	 * value read from JSON holds only until then.
	 */
	private int index;

	public DatasetField() {
		super(ELEMENT_TYPE);
	}

	public String getFqn() {
		return fqn;
	}

	public void setFqn(String fqn) {
		this.fqn = fqn;
	}

	public ValueType getFieldType() {
		return fieldType;
	}

	public void setFieldType(ValueType fieldType) {
		this.fieldType = fieldType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	protected void readFields(JsonObject json) throws ChainedException {
		super.readFields(json);
		// All four keys are required; a missing key or a read error fails the whole read with a
		// ChainedException that includes the JSON text.
		try {
			setFqn(JsonAccessor.getString(json, FQN_KEY));
			setFieldType(JsonAccessor.getEnum(json, FIELD_TYPE_KEY, ValueType.class));
			setLength(JsonAccessor.getInt(json, LENGTH_KEY));
			setIndex(JsonAccessor.getInt(json, INDEX_KEY));
		} catch (FieldNotFoundException | ChainedException e) {
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}
}
