package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Checks whether a directory is valid.
 */
public final class CheckDirectoryValid extends SimpleCommand {

	// flag to check if the directory is valid
	private boolean invalidDirectory;

	public CheckDirectoryValid(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
		invalidDirectory = false;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("directory") != null;
	}

	@Override
	public void execute() {
		// Fetch the directory to check
		final String directory = getStringParam("directory").replace("/", File.separator);
		File file = new File(directory);

		// Check if it's absolute
		if (file.isAbsolute() == false) {
			invalidDirectory = true;
		}

		// A path that can't be resolved is invalid
		try {
			file.getCanonicalPath();
		} catch (IOException e) {
			invalidDirectory = true;
		}

		if (invalidDirectory == false) {
			succeed();
		} else {
			fail(406);
		}
	}
}
