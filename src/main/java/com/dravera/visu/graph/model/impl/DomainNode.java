package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.IDomainNode;

/**
 * Class to organise PLC Domain Object (implement and extends base interface if required)
 */
public class DomainNode extends Node implements IDomainNode {


	/**
	 * Null until set.
	 */
	private String typeName = null;

	protected DomainNode() {
	}


	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
