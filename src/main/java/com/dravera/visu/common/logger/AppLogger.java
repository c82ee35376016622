package com.dravera.visu.common.logger;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dravera.visu.common.constants.ApplicationPaths;

/**
 * Entry point for the global application logger.
 */
public final class AppLogger {

    /**
     * The global logger.
     */
    private static final Logger logger = Logger.getGlobal();

    /**
     * Maximum size of a single log file. 20MB.
     */
    private static final int maxFileSize = 20_971_520;

    /**
     * Number of log files to rotate through.
     */
    private static final int maxFileCount = 5;

    /**
     * File handler for the logger.
     */
    private static FileHandler fileHandler;

    /**
     * Private default constructor to prevent instantiation.
     */
    private AppLogger() {
        // Private default constructor to prevent instantiation.
    }

    /**
     * Writes the logger output to a file.
     *
     * @throws IOException if the log file can't be created or opened.
     */
    public static void configureFileLogging() throws IOException {
        // FINEST lets every record through at the logger; the handler's own level still applies.
        logger.setLevel(Level.FINEST);
        // Turning off parent handlers keeps records from also reaching the console handler of the
        // root logger.
        logger.setUseParentHandlers(false);
        // Append mode is true, so earlier logs are kept across runs, spread over 5 rotating files
        // of 20 MiB (20 × 1024 × 1024 bytes) each.
        fileHandler = new FileHandler(ApplicationPaths.getLogFilePath(), maxFileSize, maxFileCount, true);
        fileHandler.setFormatter(new LogFormatter());
        logger.addHandler(fileHandler);
    }

    /**
     * Logs a message with the global logger.
     *
     * @param level   The level of the message.
     * @param message The message to log.
     */
    public static void log(final Level level, final String message) {
        logger.log(level, message);
    }

    /**
     * Flushes and closes the log file handler.
     */
    public static void closeFileLogging() {
        // This throws a NullPointerException if configureFileLogging never ran or failed.
        fileHandler.flush();
        fileHandler.close();
    }

    /**
     * Checks whether a message of the given level would be logged.
     *
     * @param level The level.
     * @return true if the level is loggable, false otherwise.
     */
    public static boolean isLoggable(final Level level) {
        // This reflects only the logger's level, not the level of any handler.
        return logger.isLoggable(level);
    }
}
