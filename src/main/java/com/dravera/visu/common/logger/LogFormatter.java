package com.dravera.visu.common.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.dravera.visu.common.resources.LogMessages;

/**
 * Custom log formatter for more human-friendly values.
 * Each record is written as timestamp, level and message. Password values in JSON messages are masked.
 * The log starts with a header framed by separator lines.
 */
public final class LogFormatter extends Formatter {

    /**
     * Piece repeated to build the separator line.
     */
    private static final String separatorLineTemplate = "-----";

    /**
     * Separator line used in the header.
     */
    private static final String separatorLine = new String(new char[19]).replace("\0", separatorLineTemplate);

    /**
     * Formats a timestamp.
     *
     * @param timestamp Milliseconds since 1 January 1970 UTC.
     * @return Formatted timestamp string.
     */
    private static String formatTimestamp(final long timestamp) {
        // A new SimpleDateFormat is made on every call because the class is not thread-safe. The
        // pattern uses the default locale and time zone, for example "Mar 05,2024 14:03:09.123".
        return new SimpleDateFormat("MMM dd,yyyy HH:mm:ss.SSS").format(new Date(timestamp));
    }

    /**
     * Formats a log record.
     *
     * @param record A log record.
     * @return The formatted log record.
     */
    @Override
    public String format(final LogRecord record) {
        // Password values in JSON-style text are masked before anything else. The pattern skips
        // escaped characters such as \" so masking runs to the real closing quote. A null message
        // would throw a NullPointerException here.
        record.setMessage(record.getMessage().replaceAll("\"password\":\"(\\\\.|[^\\\"])*\"",
            "\"password\":\"********\""));

        StringBuilder builder = new StringBuilder();
        builder.append(formatTimestamp(record.getMillis()));
        builder.append(" ");
        builder.append(record.getLevel());
        builder.append(" ");
        // formatMessage applies record parameters to the message that has already been masked.
        builder.append(formatMessage(record));
        builder.append(System.lineSeparator());
        return builder.toString();
    }

    /**
     * Returns the header of the log.
     * Contains a separator line, the current date (which also shows the time), a brief generic message and another
     * separator line.
     *
     * @param handler The target handler (can be null).
     * @return A generic header.
     */
    @Override
    public String getHead(final Handler handler) {
        // The header is 19 runs of five dashes, 95 characters in all, on each side of the start
        // time.
        return separatorLine + System.lineSeparator() + new Date() + LogMessages.loggerOnlineSuffix
            + System.lineSeparator() + separatorLine + System.lineSeparator();
    }

}
