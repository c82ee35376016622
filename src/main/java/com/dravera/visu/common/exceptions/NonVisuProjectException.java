package com.dravera.visu.common.exceptions;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a file is not a Visu project.
 * It provides the normalized absolute path of the file.
 */
public final class NonVisuProjectException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -3457547235123623452L;

    /**
     * File path of the project file.
     */
    private final String filePath;

    /**
     * Constructor with the file path as a parameter.
     *
     * @param filePath The path of the file that is not a Visu project.
     */
    public NonVisuProjectException(final String filePath) {
        // Relative paths resolve against the working directory. FilenameUtils.normalize returns
        // null when the path climbs above its root, so filePath may be null.
        this.filePath = FilenameUtils.normalize(new File(filePath).getAbsolutePath());
    }

    /**
     * Constructor with the file path and inner exception as a parameter.
     *
     * @param filePath The path of the file that is not a Visu project.
     * @param cause    The cause of this exception.
     */
    public NonVisuProjectException(final String filePath, final Throwable cause) {
        // The cause is kept for chaining only; getMessage does not include it.
        super(cause);
        this.filePath = FilenameUtils.normalize(new File(filePath).getAbsolutePath());
    }

    @Override
    public String getMessage() {
        // The prefix and the absolute path go on separate lines.
        return ValidationMessages.nonVisuProjectPrefix + System.lineSeparator() + filePath;
    }

}
