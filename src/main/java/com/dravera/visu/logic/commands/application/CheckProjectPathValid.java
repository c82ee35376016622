package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.history.RecentProjects;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Checks whether a project path is valid.
 */
public final class CheckProjectPathValid extends SimpleCommand {

	// flag to check if the directory is valid
	private boolean invalidDirectory;
	private boolean projectExists;

	public CheckProjectPathValid(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
		invalidDirectory = false;
		projectExists = false;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("projectDirectory") != null && getStringParam("projectName") != null;
	}

	@Override
	public void execute() {
		// Fetch the directory and project name to check
		final String projectName = getStringParam("projectName");
		final String projectDirectory = getStringParam("projectDirectory").replace("/", File.separator);

		// Check if the project already exists
		if (RecentProjects.isMissingFile(projectDirectory + File.separator + projectName) == false) {
			projectExists = true;
		}

		File file = new File(projectDirectory);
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

		if (invalidDirectory == false && projectExists == false) {
			succeed();
		} else if (invalidDirectory == true) {
			fail(406);
		} else if (projectExists == true) {
			fail(405);
		}
	}
}
