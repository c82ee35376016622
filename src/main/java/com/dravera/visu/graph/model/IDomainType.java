package com.dravera.visu.graph.model;

/**
 * Holds the domain type as a plain string.
 */
public interface IDomainType {

	/**
	 * set the domain type
	 * @param domainType the domain type
	 */
	void set_domainType(String domainType);

	/**
	 * Get the domain type
	 * @return domainType the domain type
	 */
	String get_domainType();

}
