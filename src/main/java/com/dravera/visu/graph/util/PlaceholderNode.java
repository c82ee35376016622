package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.impl.Node;

/**
 * An empty node instead of an empty root.
 * 
 */
class PlaceholderNode extends Node {

	/**
	 * Only holds a reference to the NodePaths that created it.
	 */
	final NodePaths owner;

	PlaceholderNode(NodePaths pOwner) {
		this.owner = pOwner;
	}
}
