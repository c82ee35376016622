/*
 * Replies with the builder data folder path from ApplicationPaths and marks success. It reads no
 * parameters, and its isValid() adds nothing to the base check.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the builder data folder path
 */

public final class PathCommand extends SimpleCommand {

	public PathCommand(VisuAction action, UUID caller, ProjectController controller,
						 Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public void execute() {
		// The path is returned as ApplicationPaths supplies it, without checking the folder.
		putData(ApplicationPaths.getBuilderDataFolder());
		succeed();
	}
}
