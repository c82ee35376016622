package com.dravera.visu.model.definitions;

/**
 * The {@link SimplePropertyDefinition} class simply represents a definition of a property where need enter the value which can has type defined by {@link ValueSource}. It is just
 * implementation of {@link ValueDefinition}.
 *
 */
public final class SimplePropertyDefinition extends ValueDefinition {
	/** Default constructor */
	public SimplePropertyDefinition() {
		super();
	}
}
