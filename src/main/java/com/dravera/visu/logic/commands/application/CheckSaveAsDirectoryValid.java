/*
 * Command that succeeds only when nothing named projectName exists inside projectDirectory;
 * otherwise it fails with code 401.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Checks that a project of the given name does not exist yet in the save-as directory.
 */
public final class CheckSaveAsDirectoryValid extends SimpleCommand {

	public CheckSaveAsDirectoryValid(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		// Both parameters must be present, so execute never builds a File from a null value.
		return super.isValid() && getStringParam("projectDirectory") != null && getStringParam("projectName") != null;
	}

	@Override
	public void execute() {
		final String projectName = getStringParam("projectName");
		final String projectLocation = getStringParam("projectDirectory");

		// File(parent, child) joins the two paths, and exists is true for a file as well as a
		// folder, so either one blocks the name.
		if (new File(projectLocation, projectName).exists()) {
			fail(401);
		} else {
			succeed();
		}
	}
}
