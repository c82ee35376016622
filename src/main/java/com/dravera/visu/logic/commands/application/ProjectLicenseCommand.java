/*
 * Opens the project at the given location, computes its licence cost, and returns the project
 * without children plus three licence fields. Open failures are reported and mapped to failure
 * codes: 491 for I/O, 402 for a corrupted file, 403 for a non-project.
 */
package com.dravera.visu.logic.commands.application;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.MaterialLine;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving quotations related to the project at the given location.
 */

public final class ProjectLicenseCommand extends SimpleCommand {

	public ProjectLicenseCommand(VisuAction action, UUID caller, ProjectController controller,
			Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("projectLocation") != null;
	}

	@Override
	public void execute() {
		try {

			// Forward slashes from the caller become the platform separator before opening, so
			// "a/b" becomes "a\b" on Windows.
			String rawPath = getStringParam("projectLocation").replace("/", File.separator);

			Project project = getController().openProject(rawPath);
			int licenceCost = MaterialLine.totalCost(project, getController());

			putData(project, new ChildrenExclusionStrategy());
			// The extra fields are added onto the "data" object that putData just built, so
			// putData must run first.
			JsonObject payload = getPayload().getAsJsonObject("data");
			payload.addProperty("pasUnits", project.getLicense().getExpiryTime());
			payload.addProperty("licenceCost", licenceCost);
			// pasUnits carries the licence's expiry time, and isLicensed asks the licence whether
			// it is valid at the computed cost.
			payload.addProperty("isLicensed", project.getLicense().isValidAt(licenceCost));

			succeed();

		} catch (IOException ioe) {
			ExceptionReporter.reportException(ioe);
			fail(491);
		} catch (CorruptedFileException cfe) {
			ExceptionReporter.reportException(cfe);
			fail(402);
		} catch (NonVisuProjectException nve) {
			ExceptionReporter.reportException(nve);
			fail(403);
		}
	}
}
