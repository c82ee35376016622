package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.ITypeNode;
import com.dravera.visu.model.enums.DataType;

/**
 * Class to organise PLC Instance types
 */
public class TypeNode extends Node implements ITypeNode {


	protected TypeNode() {
	}

	/**
	 * Update the masks and take the visu type from the name
	 */
	public void updateMasks() {
		super.updateMasks();

		// set visuType
		visuType = DataType.fromPlcType(this.getName().toUpperCase());

		if (visuType == null) {
			visuType = DataType.fromName(this.getName());
		}
	}

	public String getDisplayName() {
		// Falls back to the raw name when no visu type is found.
		return visuType == null ? this.getName() : visuType.name();
	}

	/**
	 * the visu type of this node
	 */
	DataType visuType;

	@Override
	public DataType getVisuType() {
		return visuType;
	}


}
