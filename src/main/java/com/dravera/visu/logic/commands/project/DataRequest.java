/*
 * Request fields that RequestDataCommand reads from JSON with Gson.
 */
package com.dravera.visu.logic.commands.project;

public class DataRequest {
	boolean isTree;
	String filter;
	String dataType;
	boolean includeVisuVariables;
	int maxVarCount;
	boolean writableOnly;
}
