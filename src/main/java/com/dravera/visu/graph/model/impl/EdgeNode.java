/*
 * Holds one directed pair of source and target nodes; instances come from the factory through the
 * protected constructor.
 */
package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.IEdgeNode;
import com.dravera.visu.graph.model.INode;

/**
 * Class store information of Edges (Source and Target)
 */
public class EdgeNode implements IEdgeNode {


	protected INode source;

	protected INode target;

	protected EdgeNode() {
	}

	@Override
	public INode getSource() {
		return source;
	}

	/**
	 * Returns the same field as getSource but is not part of IEdgeNode.
	 */
	public INode getSourceNode() {
		return source;
	}

	@Override
	public void setSource(INode source) {
		this.source = source;
	}

	@Override
	public INode getTarget() {
		return target;
	}

	@Override
	public void setTarget(INode target) {
		this.target = target;
	}

	/**
	 * Always 0, so every edge compares equal to every other one.
	 */
	public int compareEdges(IEdgeNode o) {
		return 0;
	}

	@Override
	public int compareTo(IEdgeNode o) {
		return compareEdges(o);
	}


}
