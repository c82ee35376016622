/*
 * Response body of a variable search: device and visu hits with masks, an optional exact match,
 * and total counts.
 */
package com.dravera.visu.logic.commands.project;

import java.util.List;

public class SearchResult {
	List<MaskedVariable> devicevars;
	List<MaskedVariable> visuvars;
	List<MaskedVariable> systemvars;

	ExactMatch exactMatch;
	int totalVisuVarsFound;
	int totalSystemVarsFound;
	int totalDeviceVarsFound;
};
