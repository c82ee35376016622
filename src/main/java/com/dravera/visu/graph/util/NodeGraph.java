/*
 * A JUNG directed, ordered sparse multigraph that also stores one root vertex. The root can be
 * read and set through the RootedGraph methods or through getRoot and setRoot; it is only kept in
 * a field.
 */
package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.IEdgeNode;
import com.dravera.visu.graph.model.INode;

import edu.uci.ics.jung.graph.DirectedOrderedSparseMultigraph;

public class NodeGraph<V extends INode, E extends IEdgeNode>
		extends DirectedOrderedSparseMultigraph<V, E> implements
		RootedGraph<V, E> {

	private static final long serialVersionUID = 4345332755745214500L;

	private V root;

	@Override
	public V getRootNode() {
		return getRoot();
	}

	public V getRoot() {
		return root;
	}

	@Override
	public void setRootNode(V pRoot) {
		setRoot(pRoot);
	}

	public void setRoot(V root) {
		this.root = root;
	}

}
