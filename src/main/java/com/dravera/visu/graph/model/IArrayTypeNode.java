package com.dravera.visu.graph.model;

import java.util.List;

/**
 * An array type node whose children are built from its ranges by expandRanges.
 */
public interface IArrayTypeNode extends ITypeNode {

	/**
	 * Get the simple type
	 * @return the simple type
	 */
	public String getSimpleType();

	/**
	 * Set the simple type
	 * @param simpleType the simple type
	 */
	public void setSimpleType(String simpleType);

	/**
	 * Get the ranges
	 * @return the ranges
	 */
	public List<ArrayRange> getRanges();

	/**
	 * Build the child nodes for all indices of the ranges
	 */
	void expandRanges();

}
