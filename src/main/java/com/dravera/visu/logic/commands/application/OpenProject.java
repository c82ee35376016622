/*
 * Opens the project at the given path through the ProjectController and returns its info object,
 * serialised with a ChildrenExclusionStrategy. Forward slashes in the path are converted to the
 * platform separator first, so "C:/work/Demo" also works on Windows.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Opens an existing project.
 */
public final class OpenProject extends SimpleCommand {

	public OpenProject(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null;
	}

	@Override
	public void execute() {
		final String path = getStringParam("path").replace("/", File.separator);

		// Each failure is reported and then mapped to a code: I/O errors to 492, the same code
		// CreateSampleProject uses when its copy fails; corrupted files to 402; non-project
		// folders to 403.
		try {
			ProjectController c = getController();

			// Open the project and save its info object to the response data.
			putData(c.openProject(path), new ChildrenExclusionStrategy());

			// Success!
			succeed();
		} catch (final IOException ex) {
			ExceptionReporter.reportException(ex);
			fail(492);
		} catch (final CorruptedFileException ex) {
			ExceptionReporter.reportException(ex);
			fail(402);
		} catch (final NonVisuProjectException ex) {
			ExceptionReporter.reportException(ex);
			fail(403);
		}
	}
}
