/*
 * Resolves the export archive path for the given path and returns whatever ProjectFiles.readFile
 * yields for that archive.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Reads a file and returns its content as JSON.
 */
public final class ReadFileAsJson extends SimpleCommand {

	public ReadFileAsJson(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null;
	}

	@Override
	public void execute() {
		// CheckProjectExists uses the same path derivation when it tests whether this archive is a
		// file.
		final String exportPath = VisuUtils.getExportZipPath(getStringParam("path"));

		putData(ProjectFiles.readFile(exportPath));
		succeed();
	}
}
