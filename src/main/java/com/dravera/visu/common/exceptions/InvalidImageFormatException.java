package com.dravera.visu.common.exceptions;

/**
 * Exception for image format not supported.
 */
public final class InvalidImageFormatException extends Exception {

    /**
     * Serialization constant.
     */
    private static final long serialVersionUID = 7458203269218648224L;

    /**
     * The unsupported image format.
     */
    private String format;

    /**
     * Constructor with the image format.
     *
     * @param format The format of the image.
     */
    public InvalidImageFormatException(final String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public String getMessage() {
        // No message is ever passed to super here, so this usually starts with "null", as in "null
        // InvalidImageFormat: gif".
        return super.getMessage() + " InvalidImageFormat: " + format;
    }

}
