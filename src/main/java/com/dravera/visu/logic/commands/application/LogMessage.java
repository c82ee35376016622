/*
 * Writes a frontend message to the application log at the level named in the request, with a
 * banner line before and after it. The level string is mapped through Severity to a
 * java.util.logging Level, and an unknown level fails the command with code 400.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Severity;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Log the given message at the given level.
 */
public final class LogMessage extends SimpleCommand {

	// A line of 14 times "---"
	private static final String SEPARATOR_LINE = new String(new char[14]).replace("\0", "---");
	private static final String FRONTEND_MARKER = " FRONTEND ";
	/**
	 * Yields 42 dashes, then " FRONTEND ", then another 42 dashes.
	 */
	private static final String FRONTEND_BANNER = SEPARATOR_LINE + FRONTEND_MARKER + SEPARATOR_LINE;

	public LogMessage(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("level") != null && getStringParam("message") != null;
	}

	private Level toLogLevel() {
		// The level is matched without regard to case: "warning" becomes WARNING and maps to
		// Level.WARNING. A name with no Severity constant makes valueOf throw
		// IllegalArgumentException, which execute turns into code 400.
		final Severity severity = Severity.valueOf(getStringParam("level").toUpperCase());
		switch (severity) {
			case DEBUG:
				return Level.FINEST;
			case LOG:
				return Level.FINE;
			case INFO:
				return Level.INFO;
			case WARNING:
				return Level.WARNING;
			case ERROR:
				return Level.SEVERE;
			default:
				// Reached only by a Severity constant that has no mapping, and it takes the same
				// failure path as an unknown name.
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void execute() {
		try {
			final Level level = toLogLevel();

			// Surround the message with banners marking it as coming from the frontend
			AppLogger.log(level, FRONTEND_BANNER);
			AppLogger.log(level, getStringParam("message"));
			AppLogger.log(level, FRONTEND_BANNER);

			succeed();
		} catch (IllegalArgumentException ex) {
			ExceptionReporter.reportException(ex);
			fail(400);
		}
	}
}
