/*
 * Copies a project into a new folder named after the requested name inside the requested path,
 * using ProjectController.copyProject, and returns the resulting project info. Each failure is
 * reported first and then mapped to its own code: 400 for an unknown project, 402 for a corrupted
 * file, 403 for a non-project and 490 for an I/O error.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.exceptions.UnknownProjectException;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public final class NewProjectAtPath extends SimpleCommand {

	public NewProjectAtPath(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null && getStringParam("name") != null;
	}

	@Override
	public void execute() {
		try {
			final String name = getStringParam("name");
			// The folder is the name appended to the path, with forward slashes made native:
			// "C:/work" and "Demo" give "C:\work\Demo" on Windows.
			final String path = (getStringParam("path") + File.separator + name).replace("/", File.separator);

			// copyProject receives both the bare name and the full target folder.
			ProjectController c = getController();

			// Copy the project and save its info object to the response data.
			putData(c.copyProject(name, path), new ChildrenExclusionStrategy());

			// Success!
			succeed();

		} catch (final UnknownProjectException ex) {
			ExceptionReporter.reportException(ex);
			fail(400);
		} catch (final CorruptedFileException ex) {
			ExceptionReporter.reportException(ex);
			fail(402);
		} catch (final NonVisuProjectException ex) {
			ExceptionReporter.reportException(ex);
			fail(403);
		} catch (final IOException e) {
			ExceptionReporter.reportException(e);
			fail(490);
		}
	}
}
