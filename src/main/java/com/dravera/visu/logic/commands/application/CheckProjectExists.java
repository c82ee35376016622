package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * Checks whether the control project at the given path exists, that is whether it holds the
 * linked project's export.
 */
public final class CheckProjectExists extends SimpleCommand {

	public CheckProjectExists(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null;
	}

	@Override
	public void execute() {
		if (new File(VisuUtils.getExportZipPath(getStringParam("path"))).isFile()) {
			succeed();
		} else {
			fail(406);
		}
	}
}
