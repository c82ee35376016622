/*
 * Holds a dataset's update frequency and record limit, and keeps its DatasetField children in an
 * ordered list next to the generic child tree. Each field's index equals its position in that
 * list. Only addChild, removeChild and setFields keep the list and the superclass children in
 * step. readFields loads the two numbers from JSON after the superclass has read its own fields.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public final class Dataset extends ModelItem {
	protected static final VisuObjectType DATASET_TYPE = VisuObjectType.DATASET;

	public static final String UPDATE_FREQUENCY_KEY = "updateFrequency";
	public static final String MAX_RECORDS_KEY = "maxRecords";

	private int updateFrequency = 0;
	private int maxRecords = 0;

	/**
	 * Transient, so serializers that honour the modifier, such as Gson by default, skip it; it
	 * holds only what passed through the methods below.
	 */
	private transient List<DatasetField> fields = new LinkedList<>();

	protected Dataset() {
		super(DATASET_TYPE);
	}

	protected Dataset(String name, UUID id) {
		super(DATASET_TYPE, name, id);
	}

	@Override
	public void addChild(VisuNode child) {
		switch (child.getType()) {
		case DATASET_FIELD:
			super.addChild(child);
			// add the DatasetField to the fields collection
			DatasetField f = (DatasetField) child;
			// The index is taken before the add, so it is the field's zero-based slot: with two
			// fields present, the new one gets index 2.
			f.setIndex(fields.size());
			fields.add(f);
			break;
		default:
			// other child types are ignored
		}
	}

	@Override
	public void removeChild(VisuNode child) {
		switch (child.getType()) {
		case DATASET_FIELD:
			super.removeChild(child);
			// remove the DatasetField from the fields collection
			fields.remove(child);
			// Renumbers the remaining fields to close the gap: removing index 1 from indices 0, 1,
			// 2 turns the last field's index into 1.
			reindexFields();
			break;
		default:
			// other child types are ignored
		}
	}

	/**
	 * Returns the live list, so adding to it directly skips both super.addChild and index
	 * assignment.
	 */
	public List<DatasetField> getFields() {
		return fields;
	}

	private void reindexFields() {
		int index = 0;
		for (DatasetField f : fields) {
			f.setIndex(index++);
		}
	}

	/**
	 * The old fields are detached through super before the new ones are attached, and super is
	 * called directly so the type switch is bypassed. The elements are copied in, so later changes
	 * to the caller's list are not reflected here.
	 */
	public void setFields(List<DatasetField> fields) {
		for (DatasetField f : this.fields) {
			super.removeChild(f);
		}
		this.fields.clear();
		for (DatasetField f : fields) {
			super.addChild(f);
		}
		this.fields.addAll(fields);
		reindexFields();
	}

	public int getUpdateFrequency() {
		return updateFrequency;
	}

	public void setUpdateFrequency(int updateFrequency) {
		this.updateFrequency = updateFrequency;
	}

	public int getMaxRecords() {
		return maxRecords;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	@Override
	protected void readFields(JsonObject json) throws ChainedException {
		super.readFields(json);
		// Both keys are required; a failed lookup is rewrapped as a ChainedException whose message
		// carries the whole JSON text.
		try {
			setUpdateFrequency(JsonAccessor.getInt(json, UPDATE_FREQUENCY_KEY));
			setMaxRecords(JsonAccessor.getInt(json, MAX_RECORDS_KEY));
		} catch (FieldNotFoundException | ChainedException e) {
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}
}
