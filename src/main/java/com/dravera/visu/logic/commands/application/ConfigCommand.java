/*
 * Answers a request with the library location from ConfigFileConstants, then marks the command
 * successful. No parameters are read.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the library location
 */

public final class ConfigCommand extends SimpleCommand {

	public ConfigCommand(VisuAction action, UUID caller, ProjectController controller,
							   Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	/**
	 * Adds no check beyond the base class, so any call the base accepts runs.
	 */
	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public void execute() {
		putData(ConfigFileConstants.getLibraryLocation());
		succeed();
	}
}
