/*
 * Creates graph model nodes for the VisuGraphFactory interface, either as fresh empty instances or
 * by mapping JSON into a concrete node class. Many role-named creators share one concrete class,
 * so DomainNode, TypeNode and VariableNode are each returned by several methods. createNode turns
 * a Gson JsonObject into text and reads it with one shared Jackson mapper, picking the target
 * class from the node type.
 */
package com.dravera.visu.graph.model.impl;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.graph.model.IArrayTypeNode;
import com.dravera.visu.graph.model.IDomainNode;
import com.dravera.visu.graph.model.IEdgeNode;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.ITypeNode;
import com.dravera.visu.graph.model.IVariableNode;
import com.dravera.visu.graph.model.VisuGraphFactory;

import java.io.IOException;

/**
 * An implementation of the factory for creating model elements
 */
public class VisuGraphFactoryImpl implements VisuGraphFactory {
	/**
	 * One mapper per factory instance, configured in the constructor and reused by every
	 * createNode call.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Create the factory.
	 */
	public static VisuGraphFactory create() {
		return new VisuGraphFactoryImpl();
	}

	/**
	 * Initialize the factory.
	 */
	public VisuGraphFactoryImpl() {
		super();
		// With this off, JSON keys that the target node class lacks are skipped instead of failing
		// the read, so extra input fields do not make createNode return null.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@Override
	public IDomainNode createDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createLinkedDomainNode() {
		// The factory passes nothing to the constructor, so this and the other DomainNode creators
		// give the same initial state.
		return new DomainNode();
	}

	@Override
	public IDomainNode createChildDomainNode() {
		return new DomainNode();
	}

	@Override
	public IVariableNode createInstanceVariableNode() {
		return new VariableNode();
	}

	@Override
	public IDomainNode createScopeDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createParentDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createSourceDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createTargetDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createOwnerDomainNode() {
		return new DomainNode();
	}

	@Override
	public IDomainNode createBindingDomainNode() {
		return new DomainNode();
	}

	@Override
	public IEdgeNode createEdgeNode() {
		return new EdgeNode();
	}

	@Override
	public IDomainNode createPartnerDomainNode() {
		return new DomainNode();
	}

	@Override
	public ITypeNode createTypeNode() {
		return new TypeNode();
	}

	@Override
	public ITypeNode createElementTypeNode() {
		return new TypeNode();
	}

	@Override
	public ITypeNode createBaseTypeNode() {
		return new TypeNode();
	}

	@Override
	public IArrayTypeNode createArrayTypeNode() {
		return new ArrayTypeNode();
	}

	@Override
	public IDomainNode createSubDomainNode() {
		return new DomainNode();
	}

	@Override
	public IVariableNode createVariableNode() {
		return new VariableNode();
	}

	@Override
	public INode createNode(VisuNodeType type, JsonObject json) {
		INode node = null;
		try {
			// The Gson object is serialized with toString and parsed again by Jackson, which
			// bridges the two JSON libraries.
			switch (type) {
			case VariableNode:
				node = mapper.readValue(json.toString(), VariableNode.class);
				break;

			case DomainNode:
				node = mapper.readValue(json.toString(), DomainNode.class);
				break;

			case TypeNode:
				node = mapper.readValue(json.toString(), TypeNode.class);
				break;

			case ArrayTypeNode:
				node = mapper.readValue(json.toString(), ArrayTypeNode.class);
				break;

			// Any other type leaves node null.
			default:
				break;

			}
		} catch (IOException e) {
			// A read or mapping failure is reported here, not thrown, so the caller receives null.
			ExceptionReporter.reportException(e);
		}

		// Null is returned for unhandled types and failed reads, so callers must check for it.
		return node;
	}
}
