/*
 * Picks the first name made of the prefix plus a positive number that has no file or folder yet in
 * the given directory, and returns it. Both parameters must be present for isValid() to pass.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Command generating a project name, starting with the given name prefix, which does not yet
 * exist in the given project directory.
 */
public final class NextProjectNameCommand extends SimpleCommand {

	public NextProjectNameCommand(VisuAction action, UUID caller, ProjectController controller,
								   Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	@Override
	public boolean isValid() {
		return super.isValid()
				&& getStringParam("namePrefix") != null
				&& getStringParam("projectDirectory") != null;
	}

	@Override
	public void execute() {
		String namePrefix = getStringParam("namePrefix");
		String directory = getStringParam("projectDirectory");

		// Counting starts at 1 and rises until a name is free. With prefix "Project" and
		// "Project1" and "Project2" present, the loop stops at "Project3".
		int suffix = 1;
		String projectName = namePrefix + suffix;
		while (new File(directory, projectName).exists()) {
			suffix++;
			projectName = namePrefix + Integer.toString(suffix);
		}
		putData(projectName);
		succeed();
	}
}
