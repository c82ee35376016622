package com.dravera.visu.common.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.resources.LogMessages;

/**
 * Utility class for reporting exceptions and their stack trace.
 */
public final class ExceptionReporter {

    /**
     * Private constructor to ensure the utility class cannot be instantiated.
     */
    private ExceptionReporter() {
        // Class is not meant to be instantiated
    }

    /**
     * Returns the stack trace of a Throwable as a String.
     *
     * @param throwable The Throwable whose stack trace is to be converted to a String.
     * @return The stack trace as a String.
     */
    private static String stackTraceToString(final Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace also writes the cause chain, so wrapped exceptions show up in the
        // returned text.
        throwable.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }

    /**
     * Logs a notice with level 'INFO', then the exception message together with its stack trace with level 'SEVERE'.
     *
     * @param throwable The Throwable whose details are to be recorded.
     */
    public static void reportException(final Throwable throwable) {
        // The INFO notice is logged first so it comes before the SEVERE entry in the log.
        AppLogger.log(Level.INFO, LogMessages.anomalyDetectedMessage);
        // The message may be null for exceptions without one, which then prints as "null"; the
        // stack trace that follows is still complete.
        AppLogger.log(Level.SEVERE, throwable.getMessage() + System.lineSeparator() + stackTraceToString(throwable));
    }

}
