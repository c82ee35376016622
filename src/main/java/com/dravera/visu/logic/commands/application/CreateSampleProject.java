/*
 * Copies a named sample project from the configured samples location into a new folder under the
 * requested location, then opens the copy and returns its info object. The destination name is
 * made unique before anything is written, and the project is opened only after the whole tree has
 * been copied.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.Application;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.utils.DirectoryCopier;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

/**
 * Copies a sample project to a given location and opens it.
 */
public final class CreateSampleProject extends SimpleCommand {

	public CreateSampleProject(VisuAction node, final UUID traceId, ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("projectLocation") != null && getStringParam("sampleProject") != null;
	}

	@Override
	public void execute() {
		final String selectedSample = getStringParam("sampleProject");
		final String projectDirectory = getStringParam("projectLocation");

		// Avoid name collisions inside the given directory
		File destRoot = new File(projectDirectory + File.separator + selectedSample);
		// Appends a growing counter until the name is free: if "Demo" exists, "Demo1" is tried,
		// then "Demo2", and so on.
		for (int i = 1; destRoot.exists(); i++) {
			destRoot = new File(projectDirectory + File.separator + selectedSample + i);
		}

		destRoot.mkdirs();

		File sourceRoot = new File(ConfigFileConstants.getSampleProjectsLocation() + File.separator + selectedSample);

		try {
			// Walks the sample tree and hands each entry to a DirectoryCopier aimed at the new
			// folder.
			Files.walkFileTree(sourceRoot.toPath(), new DirectoryCopier(destRoot.toPath()));

			ProjectController c = getController();
			// Open the copied project and save its info object to the response data.
			putData(c.openProject(destRoot.getPath()), new ChildrenExclusionStrategy());

			// Success!
			succeed();
		} catch (IOException e) {
			ExceptionReporter.reportException(e);
			fail(492);
		} catch (NonVisuProjectException | CorruptedFileException e) {
			// A bundled sample that cannot be opened is treated as fatal: the application exits
			// with a translated message instead of failing the command.
			Application.exitWithError(LocaleManager.translate("visu.backend.sampleProjectErrorMessage"), e);
		}
	}
}
