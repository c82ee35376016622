/*
 * Orders INode values by their names' natural, case-sensitive String order.
 */
package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;

import java.util.Comparator;

/**
 * Compare nodes by name.
 * 
 */
final class NodeNameComparator implements Comparator<INode> {

	public int compareNames(INode pThis, INode pOther) {
		// A node with a null name throws NullPointerException here.
		return pThis.getName().compareTo(pOther.getName());
	}

	@Override
	public int compare(INode pThis, INode pOther) {
		return compareNames(pThis, pOther);
	}

}
