/*
 * Replaces the file at an absolute path with the given text, encoded as UTF-8. The steps run in
 * order: reject a relative path, delete any existing file, create an empty one, then write the
 * contents. Every failure uses code 0.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.UUID;

/**
 * Writes a file to disk.
 */
public final class WriteFile extends SimpleCommand {

	public WriteFile(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("path") != null && getStringParam("fileContents") != null;
	}

	@Override
	public void execute() {
		final String fileContents = getStringParam("fileContents");
		final File file = new File(getStringParam("path"));

		// The export file path has to be absolute, not just relative
		if (file.isAbsolute() == false) {
			ExceptionReporter.reportException(new IllegalArgumentException("Export must be give an absolute file path."));
			fail(0);
			return;
		}

		// If the file exists, delete it
		if (file.exists()) {
			// Deleting and then creating leaves an empty file in place before anything is written.
			file.delete();
		}

		// Create a new empty file
		try {
			file.createNewFile();
		} catch (final IOException ex) {
			ExceptionReporter.reportException(ex);
			fail(0);
			return;
		}

		// Write the file
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
			// fileContents is written exactly as received, with no line-ending conversion.
			writer.append(fileContents);

			// Success!
			succeed();
		} catch (final IOException ex) {
			// A failed write removes the partly written file, so no truncated output is left at
			// the path.
			file.delete();
			ExceptionReporter.reportException(ex);
			fail(0);
			return;
		}
	}
}
