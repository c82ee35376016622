/*
 * Variable whose name or path equals the search filter, marked as visu variable or device node.
 */
package com.dravera.visu.logic.commands.project;

public class ExactMatch {
	public ExactMatch(String name, String dataType, boolean isVisuVar) {
		this.name = name;
		this.dataType = dataType;
		this.isVisuVar = isVisuVar;
	}

	String name;
	String dataType;
	boolean isVisuVar;
}
