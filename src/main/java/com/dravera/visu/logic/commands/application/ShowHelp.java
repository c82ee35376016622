package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.help.IHelplauncherDLL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Launches the product's help file.
 */
public final class ShowHelp extends SimpleCommand {

	private static final String HELP_FILE_FORMAT = "PASvisuBuilder_Help_%s.chm";
	public static final String HELP_EXECUTABLE = "hh.exe";

	public ShowHelp(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getIntegerParam("helpSection") != null;
	}

	@Override
	public void execute() {
		try {
			// Build fully-qualified path to help file in current locale
			final String path = ConfigFileConstants.getHelpLocation() + File.separator + buildHelpFileName();

			// be sure the file exists
			File helpFile = new File(path);
			if (helpFile.exists() == false) {
				throw new FileNotFoundException(path);
			}

			// Open the help file through the native help launcher: file, mode and the requested help section
			IHelplauncherDLL.INSTANCE.launchHelpParam(path, Integer.valueOf(15), getIntegerParam("helpSection"));

			succeed();
		} catch (final IOException e) {
			fail(400);
			ExceptionReporter.reportException(e);
		}
	}

	private static String buildHelpFileName() {
		String lang = LocaleManager.getLocale();
		return String.format(HELP_FILE_FORMAT, lang);
	}
}
