package com.dravera.visu.graph.model;

import com.google.gson.JsonObject;
import com.dravera.visu.graph.model.impl.VisuGraphFactoryImpl;
import com.dravera.visu.graph.model.impl.VisuNodeType;

/**
 * The interface for the factory that creates all element classes.
 * 
 */
public interface VisuGraphFactory {

	/**
	 * The singleton instance of the factory.
	 */
	static VisuGraphFactory FACTORY = VisuGraphFactoryImpl.create();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createLinkedDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createChildDomainNode();

	/**
	 * Returns a new variable node.
	 * 
	 * @return a new variable node
	 */
	IVariableNode createInstanceVariableNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createScopeDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createParentDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createSourceDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createTargetDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createOwnerDomainNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createBindingDomainNode();

	/**
	 * Returns a new object of class '<em>Edge Node</em>'.
	 * 
	 * @return a new object of class '<em>Edge Node</em>'.
	 */
	IEdgeNode createEdgeNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createPartnerDomainNode();

	/**
	 * Returns a new object of class '<em>Type Node</em>'.
	 * 
	 * @return a new object of class '<em>Type Node</em>'.
	 */
	ITypeNode createTypeNode();

	/**
	 * Returns a new type node.
	 * 
	 * @return a new type node
	 */
	ITypeNode createElementTypeNode();

	/**
	 * Returns a new type node.
	 * 
	 * @return a new type node
	 */
	ITypeNode createBaseTypeNode();

	/**
	 * Returns a new object of class '<em>Array Type Node</em>'.
	 * 
	 * @return a new object of class '<em>Array Type Node</em>'.
	 */
	IArrayTypeNode createArrayTypeNode();

	/**
	 * Returns a new domain node.
	 * 
	 * @return a new domain node
	 */
	IDomainNode createSubDomainNode();

	/**
	 * Returns a new object of class '<em>Variable Node</em>'.
	 * 
	 * @return a new object of class '<em>Variable Node</em>'.
	 */
	IVariableNode createVariableNode();

	/**
	 * Returns a new graph element for a specific type.
	 * 
	 * @param type of node
	 * @param json content for the node
	 * @return a new object of graph element
	 */
	INode createNode(VisuNodeType type, JsonObject json);
}
