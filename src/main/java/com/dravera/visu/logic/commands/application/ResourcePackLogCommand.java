/*
 * Reads the resource pack log file rpl.bin from the configured log folder and returns its text. An
 * IOException while reading does not fail the command, because getRawParam substitutes a
 * translated empty-log message.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the content of the rpl log file (resource pack log)
 */

public final class ResourcePackLogCommand extends SimpleCommand {

	private static final String LOG_FILE_NAME = "rpl.bin";

	public ResourcePackLogCommand(VisuAction action, UUID caller, ProjectController controller,
							   Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public void execute() {
		String path = ConfigFileConstants.getResourcePackLogLocation() + File.separator + LOG_FILE_NAME;
		String tmp = null;

		try {
			tmp = getRawParam(path);
			putData(tmp);
			succeed();
		} catch (Exception e) {
			fail(400);
			ExceptionReporter.reportException(e);
		}
	}

	/**
	 * Returns the file's full text, or the translated empty-log message when reading throws
	 * IOException, so the caller always gets text on that path.
	 */
	private String getRawParam(String path) {
		try{
			return ProjectFiles.readFile(new File(path));
		}catch (IOException ioe){
			return LocaleManager.translate("visu.resourcepacklog.emptyLogMessage");
		}
	}
}
