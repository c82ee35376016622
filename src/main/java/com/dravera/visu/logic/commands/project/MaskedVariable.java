/*
 * Search hit with a mask of 'x' and '.' marking where the filter matched.
 */
package com.dravera.visu.logic.commands.project;

public class MaskedVariable extends NodeInfo {
	String mask;
}
