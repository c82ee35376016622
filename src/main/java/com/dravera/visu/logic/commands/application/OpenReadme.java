/*
 * Opens the readme PDF that matches the current tool locale in the desktop's default viewer. It
 * takes no parameters and fails with code 400 when the file can't be opened.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Launches the product Readme.
 */
public final class OpenReadme extends SimpleCommand {

	private static final String README_FILE_FORMAT = "readme_%s.pdf";

	public OpenReadme(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public void execute() {
		// Build fully-qualified path to Readme file in current locale
		final String path = ConfigFileConstants.getReadmeLocation();
		File readmeFile = new File(path + File.separator + buildReadmeFileName());

		try {
			// The canonical form resolves relative segments before the file goes to Desktop.open.
			// Desktop.open throws IllegalArgumentException for a missing file and IOException when
			// no viewer is associated with it, and both end in code 400.
			File readme = new File(readmeFile.getCanonicalPath());
			Desktop.getDesktop().open(readme);
			succeed();
		} catch (IOException | IllegalArgumentException e) {
			fail(400);
			ExceptionReporter.reportException(e);
		}
	}

	private static String buildReadmeFileName() {
		// Inserts the value of LocaleManager.getLocale(): a value of "en" gives "readme_en.pdf".
		return String.format(README_FILE_FORMAT, LocaleManager.getLocale());
	}
}
