/*
 * Chooses which concrete node class createNode binds the JSON into.
 */
package com.dravera.visu.graph.model.impl;

public enum VisuNodeType {
	VariableNode,
	DomainNode,
	TypeNode,
	ArrayTypeNode;
}
