/*
 * Closes the project currently held by the ProjectController and reports success.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Closes the current project.
 */
public final class CloseProject extends SimpleCommand {

	public CloseProject(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		// Accepted whenever getUuidParam yields a value for projectUUID.
		return getUuidParam("projectUUID") != null;
	}

	@Override
	public void execute() {
		final ProjectController c = getController();
		// Success is reported as soon as closeProject returns.
		c.closeProject();
		succeed();
	}
}
