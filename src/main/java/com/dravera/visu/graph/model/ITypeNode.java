package com.dravera.visu.graph.model;

import com.dravera.visu.model.enums.DataType;

/**
 * A node that carries a visu DataType.
 */
public interface ITypeNode extends INode {

	/**
	 * Get the visu type
	 * @return the visu type
	 */
	DataType getVisuType();

}
