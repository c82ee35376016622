/*
 * Marks variable nodes in the graph; it adds nothing to INode.
 */
package com.dravera.visu.graph.model;

public interface IVariableNode extends INode {

}
