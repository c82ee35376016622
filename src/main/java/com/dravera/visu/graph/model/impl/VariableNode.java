package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.IVariableNode;

/**
 * Variable node with no state beyond Node.
 */
public class VariableNode extends Node implements IVariableNode {


	protected VariableNode() {
	}

}
