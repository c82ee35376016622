package com.dravera.visu.graph.model;

/**
 * Class to organise PLC Domain Object (implement and extends base interface if required)
 */

public interface IDomainNode extends INode {

	/**
	 * Get the type name
	 * @return the type name
	 */
	String getTypeName();

	/**
	 * Set the type name
	 * @param typeName the type name
	 */
	void setTypeName(String typeName);

}
