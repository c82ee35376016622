package com.dravera.visu.common.exceptions;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import com.dravera.visu.common.resources.ValidationMessages;

/**
 * Exception thrown when a file seems to be corrupted.
 */
public final class CorruptedFileException extends Exception {

    /**
     * Serialization constant for class.
     */
    private static final long serialVersionUID = -7741232259274016282L;

    /**
     * Normalized absolute path of the corrupted file.
     */
    private final String filePath;

    /**
     * Constructor with the file path as a parameter.
     *
     * @param filePath The file path of the corrupted file.
     */
    public CorruptedFileException(final String filePath) {
        // Relative paths resolve against the working directory before normalizing, so the message
        // always shows an absolute path. FilenameUtils.normalize returns null for a path that
        // climbs above its root, such as "/../x".
        this.filePath = FilenameUtils.normalize(new File(filePath).getAbsolutePath());
    }

    /**
     * Constructor with the file path and the cause as parameters.
     *
     * @param filePath The file path of the corrupted file.
     * @param cause    The cause of this exception.
     */
    public CorruptedFileException(final String filePath, final Throwable cause) {
        super(cause);
        this.filePath = FilenameUtils.normalize(new File(filePath).getAbsolutePath());
    }

    @Override
    public String getMessage() {
        // The prefix and the path go on separate lines; a null filePath prints as "null".
        return ValidationMessages.corruptedFilePrefix + System.lineSeparator() + filePath;
    }

}
