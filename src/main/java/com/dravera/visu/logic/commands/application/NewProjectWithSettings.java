/*
 * Creates a new project from the settings in the request, but only at a location that is not
 * already present. After the location check it gathers the descriptive, layout and style settings
 * and passes all of them to ProjectController.createProject, then returns the created project's
 * info. An existing location fails with code 401 and an I/O error fails with 493.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.history.RecentProjects;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Creates a new project with additional settings.
 */
public final class NewProjectWithSettings extends SimpleCommand {

	public NewProjectWithSettings(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		// Requires the name, linked project, prefixes, resolution, grid size and style;
		// projectLocation, description and deviceType are read in execute but are not checked
		// here.
		return
			super.isValid() &&
			getStringParam("name") != null &&
			getStringParam("linkedProject") != null &&
			getStringParam("pagePrefix") != null &&
			getStringParam("screenResolution") != null &&
			getIntegerParam("columns") != null &&
			getIntegerParam("rows") != null &&
			getStringParam("templatePrefix") != null &&
			getStringParam("selectedStyle") != null;
	}

	@Override
	public void execute() {
		try {
			final String name = getStringParam("name");
			final String projectLocation = getStringParam("projectLocation").replace("/", File.separator);
			// Proceeds only when RecentProjects.isMissingFile reports the location as absent; a
			// location that is already present leads to code 401 instead.
			if(RecentProjects.isMissingFile(projectLocation)){
				final String description = getStringParam("description");
				final String linkedProject = getStringParam("linkedProject");
				final String pagePrefix = getStringParam("pagePrefix");
				final String screenResolution = getStringParam("screenResolution");
				// columns and rows are unboxed to int here, and isValid has already required both.
				final int columns = getIntegerParam("columns");
				final int rows = getIntegerParam("rows");
				final String deviceType = getStringParam("deviceType");
				final String templatePrefix = getStringParam("templatePrefix");
				final String selectedStyle = getStringParam("selectedStyle");

				final ProjectController c = getController();
				putData(c.createProject(
						name, projectLocation
				, linkedProject, description, pagePrefix, screenResolution, columns, rows, deviceType, templatePrefix,
						selectedStyle
				), new ChildrenExclusionStrategy());
	
				// Success!
				succeed();
			} else {
				fail(401);
			}
		} catch (IOException e) {
			ExceptionReporter.reportException(e);
			fail(493);
		}
	}
}
