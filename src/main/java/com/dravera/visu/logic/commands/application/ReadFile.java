package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.UUID;

/**
 * Reads a text file and returns its content as a String.
 */
public final class ReadFile extends SimpleCommand {

	public ReadFile(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null;
	}

	@Override
	public void execute() {
		final StringBuffer sb = new StringBuffer();
		final File file = new File(getStringParam("path"));

		// The export file path has to be absolute, not just relative
		if (file.isAbsolute() == false) {
			ExceptionReporter.reportException(new IllegalArgumentException("Export must be give an absolute file path."));
			fail(0);
			return;
		}

		// Fail if the file doesn't exist
		if (file.exists() == false) {
			fail(0);
			return;
		}

		// Read the file
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}

			// Success!
			succeed();
			putData(sb.toString());
		} catch (IOException e) {
			ExceptionReporter.reportException(e);
			fail(0);
			return;
		}
	}
}
