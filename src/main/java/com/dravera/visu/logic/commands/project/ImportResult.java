/*
 * Carries the outcome of a translation import: language name, locale, existence flag, error code
 * (0 when none) and log path, plus parsed value maps and problem-key sets, which are transient and
 * so skipped by Java and Gson serialization.
 */
package com.dravera.visu.logic.commands.project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportResult {
	String languageName;
	boolean languageAlreadyExists;
	String locale;
	int errorCode;
	String logFilePath;
	
	transient Map<String, String> dynamicValues = new HashMap<String, String>();
	transient Map<String, String> staticValues = new HashMap<String, String>();
	public transient Set<String> dynamicMissing;
	public transient Set<String> dynamicUnused;
	public transient Set<String> staticMissing;
	public transient Set<String> staticUnused;
	public transient Set<String> excessLength;
	public transient Set<String> staticBlank;
	public transient List<String> invalidLines;
}
