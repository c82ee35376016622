package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.ArrayRange;
import com.dravera.visu.graph.model.IArrayTypeNode;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.ITypeNode;
import com.dravera.visu.graph.model.IVariableNode;
import com.dravera.visu.graph.model.VisuGraphFactory;
import com.dravera.visu.model.enums.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to organise PLC Array types
 */
public class ArrayTypeNode extends TypeNode implements IArrayTypeNode {

	/**
	 * An empty name keeps getNameLowerCase from failing before a real name is set.
	 */
	protected ArrayTypeNode() {

		/*
		 * We set an empty name because a node without name fails e.g. in getNameLowerCase
		 */
		this.setName("");
	}

	/**
	 * The PLC simple type
	 */
	private String simpleType; // Simple type of the array, e.g. INT

	public String getSimpleType() {
		return simpleType;
	}

	public void setSimpleType(String simpleType) {
		this.simpleType = simpleType;
	}

	/**
	 * The ranges for the array
	 */
	private List<ArrayRange> ranges; // Index types

	/**
	 * Created lazily, so callers always get a list they can add ranges to.
	 */
	public List<ArrayRange> getRanges() {
		if (this.ranges == null) {
			this.ranges = new ArrayList<>();
		}
		return this.ranges;
	}

	/**
	 * Update the masks and take the visu type from the simple type
	 */
	public void updateMasks() {
		super.updateMasks();
		// Replaces the type taken from the name with one taken from the simple type; setSimpleType
		// must be called first or this throws on null.
		visuType = DataType.fromPlcType(this.getSimpleType().toUpperCase());
	}

	private String cachedDisplayName;

	/**
	 * Return the display name as TYPE [min1...max1][min2...max2]
	 * 
	 * @return the display name
	 */
	public String getDisplayName() {
		/*
		 *  because this method will be called more than once, 
		 *  we can cache the display name
		 * */
		if (cachedDisplayName == null) {
			StringBuilder sb = new StringBuilder();
			// Needs updateMasks to have run so the visu type is set.
			sb.append(this.getVisuType().name());
			sb.append(' ');
			// Only the first two ranges are shown; a third is left out, and an empty list throws
			// here.
			sb.append(ranges.get(0).getDisplayName());
			// The result is cached, so ranges added after the first call do not show.
			if (ranges.size() == 2) {
				sb.append(ranges.get(1).getDisplayName());
			}
			cachedDisplayName = sb.toString();
		}

		return cachedDisplayName;
	}

	/**
	 * rebuild Tree structure, if required add next ArrayTypeNode
	 */
	@Override
	public void expandRanges() {

		ArrayTypeNode anode = this;

		if (anode.getRanges().size() > 0) {

			// create base Element Node
			ITypeNode baseNode = VisuGraphFactory.FACTORY.createTypeNode();
			// One base node is shared as child of every element; it is never copied.
			baseNode.setName(anode.getSimpleType());
			baseNode.updateMasks();

			// collect all elements of range
			List<INode> innerNodes = new ArrayList<INode>();
			// Only two dimensions are handled; ranges beyond the second are ignored.
			if (anode.getRanges().size() == 2) {

				// Create an array-child for the second index in PLC
				IArrayTypeNode newArrayNode = VisuGraphFactory.FACTORY.createArrayTypeNode();
				// The inner array node shares the same ArrayRange object as this node.
				newArrayNode.getRanges().add(anode.getRanges().get(1));
				newArrayNode.setSimpleType(anode.getSimpleType());
				newArrayNode.updateMasks();

				// add all child nodes for the child array node
				for (long i = anode.getRanges().get(1).getMin(); i <= anode.getRanges().get(1).getMax(); i++) {
					IVariableNode newVarNode = VisuGraphFactory.FACTORY.createInstanceVariableNode();
					newVarNode.setName(Long.toString(i));
					newVarNode.getChildren().add(baseNode);
					newVarNode.updateMasks();
					newArrayNode.getChildren().add(newVarNode);
				}
				// The same inner array node becomes the child of every outer element.
				innerNodes.add(newArrayNode);

			} else {
				// just base element node
				innerNodes.add(baseNode);
			}

			// add all child nodes for the base node
			for (long i = anode.getRanges().get(0).getMin(); i <= anode.getRanges().get(0).getMax(); i++) {
				IVariableNode newVarNode = VisuGraphFactory.FACTORY.createInstanceVariableNode();
				newVarNode.setName(Long.toString(i));
				// Each outer element gets the inner array node for two ranges, or the base node
				// for one.
				newVarNode.getChildren().addAll(innerNodes);
				newVarNode.updateMasks();
				anode.getChildren().add(newVarNode);
			}
		}
		return;
	}
}
