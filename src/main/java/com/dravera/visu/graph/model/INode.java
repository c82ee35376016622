package com.dravera.visu.graph.model;

import java.util.List;
import java.util.Set;

/**
 * Class store information of Nodes (Domains, Variables, etc)
 */

public interface INode extends IDomainType, Comparable<INode> {

	/**
	 * Get children
	 * @return children
	 */
	List<INode> getChildren();

	/**
	 * Get merge children
	 * @return mergeChildren
	 */
	List<INode> getMergedChildren();

	/**
	 * Set merge children
	 * @param mergeChildren
	 */
	void setMergedChildren(List<INode> mergeChildren);

	/**
	 * Get name
	 * @return name
	 */
	String getName();

	/**
	 * Get name lower case
	 * @return nameLowerCase
	 */
	String getNameLowerCase();

	/**
	 * Set name
	 * @param name
	 */
	void setName(String name);

	/**
	 * Get node type
	 * @return nodeType
	 */
	String getNodeType();

	/**
	 * Set node type
	 * @param nodeType
	 */
	void setNodeType(String nodeType);

	/**
	 * Get node index
	 * @return nodeIndex
	 */
	long getNodeIndex();

	/**
	 * Set NodeIndex
	 * @param index
	 */
	void setNodeIndex(long index);


	/**
	 * Get writable mask
	 * @return writableAttributesMask
	 */
	int getWritableAttributesMask();

	/**
	 *  set masks
	 */
	void updateMasks();

	/**
	 * get ignored mask
	 * @return ignoredMask
	 */
	int getIgnoredMask();

	/**
	 * Get writable
	 * @return writable
	 */
	Set<String> getWritableAttributes();
}
