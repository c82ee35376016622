package com.dravera.visu.graph.model;

/**
 * Class store information of Edges (Source and Target)
 */

public interface IEdgeNode extends Comparable<IEdgeNode> {

	/**
	 * Get the source
	 * @return the source
	 */
	INode getSource();

	/**
	 * Set the source
	 * @param source the source
	 */
	void setSource(INode source);

	/**
	 * Get the target
	 * @return the target
	 */
	INode getTarget();

	/**
	 * Set the target
	 * @param target the target
	 */
	void setTarget(INode target);
}
