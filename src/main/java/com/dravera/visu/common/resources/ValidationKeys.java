package com.dravera.visu.common.resources;

/**
 * Keys for referencing the validation assets.
 */
public final class ValidationKeys {

    /**
     * Private constructor.
     */
    private ValidationKeys() { }

    /**
     * Translation key for short length exceeded.
     */
    public static final String shortLengthExceeded = "shortLengthExceeded";

    /**
     * Translation key for long length exceeded.
     */
    public static final String longLengthExceeded = "longLengthExceeded";

    /**
     * Translation key for variable name not unique.
     */
    public static final String variableNameClash = "variableNameClash";

    /**
     * Translation key for namespace element not configured.
     */
    public static final String namespaceElementNotConfigured = "namespaceElementNotConfigured";

    /**
     * Translation key for namespace element not writable.
     */
    public static final String namespaceElementNotWritable = "namespaceElementNotWritable";

    /**
     * Translation key for incompatible tile data type.
     */
    public static final String incompatibleTileDataType = "incompatibleTileDataType";

    /**
     * Translation key for incompatible variable data type.
     */
    public static final String incompatibleVariableDataType = "incompatibleVariableDataType";

    /**
     * Translation key for invalid namespace.
     */
    public static final String invalidNamespace = "invalidNamespace";

    /**
     * Translation key for missing variable.
     */
    public static final String variableMissing = "variableMissing";

    /**
     * Translation key for property length exceeded.
     */
    public static final String propertyLengthExceeded = "propertyLengthExceeded";

    /**
     * Translation key for property not set.
     */
    public static final String propertyValueNotSet = "propertyValueNotSet";

    /**
     * Translation key for property value not set in multiple languages.
     */
    public static final String propertyValueNotSetMultiLanguage = "propertyValueNotSetMultiLanguage";

    /**
     * Translation key for image format not supported.
     */
    public static final String imageFormatNotSupported = "imageFormatNotSupported";

    /**
     * Translation key for screen does not exist.
     */
    public static final String screenDoesNotExist = "screenDoesNotExist";

    /**
     * Translation key for no initial page configured.
     */
    public static final String noInitialPage = "noinitialPage";

    /**
     * Translation key for no fallback page configured.
     */
    public static final String noFallbackPage = "noFallbackPage";

    /**
     * Translation key for tile pointing to parent screen.
     */
    public static final String tilePointingToParentScreen = "tilePointingToParentScreen";

    /**
     * Translation key for template does not exist.
     */
    public static final String templateDoesNotExist = "templateDoesNotExist";

    /**
     * Translation key for tile outside visible area.
     */
    public static final String tileOutsideVisibleArea = "TileOutsideVisibleArea";

    /**
     * Translation key for no visible area.
     */
    public static final String noVisibleArea = "noVisibleArea";

    /**
     * value lower than limit.
     */
    public static final String valueLowerThanLimit = "valueLowerThanLimit";

    /**
     * value too high for gauge.
     */
    public static final String valueTooHighGauge = "valueTooHighGauge";

    /**
     * value too high for slider.
     */
    public static final String valueTooHighSlider = "valueTooHighSlider";

    /**
     * value too high for incrementdecrement tile.
     */
    public static final String valueTooHighIncrementDecrement = "valueTooHighIncrementDecrement";

    /**
     * value too low for gauge.
     */
    public static final String valueTooLowGauge = "valueTooLowGauge";

    /**
     * value too low for slider.
     */
    public static final String valueTooLowSlider = "valueTooLowSlider";

    /**
     * value not between.
     */
    public static final String valueNotBetween = "valueNotBetween";

    /**
     * value equal to.
     */
    public static final String valueIsEqualTo = "valueIsEqualto";

    /**
     * name is empty.
     */
    public static final String nameIsEmpty = "nameIsEmpty";

    /**
     * Ranges are overlapping.
     */
    public static final String rangesAreOverlapping = "rangesAreOverlapping";

    /**
     * Constant and input cannot coexist.
     */
    public static final String cannotBeConstantAndInput = "cannotBeConstantAndInput";

    /**
     * One property of a group is not set.
     */
    public static final String onePropertyOfGroupNotSet = "onePropertyOfGroupNotSet";

    /**
     * Device does not exist.
     */
    public static final String deviceDoesNotExist = "deviceDoesNotExist";

    /**
     * Image file is missing.
     */
    public static final String imageFileMissing = "imageFileMissing";

    /**
     * Image is not used.
     */
    public static final String imageNotUsed = "imageNotUsed";

    /**
     * Image does not exist.
     */
    public static final String imageDoesNotExist = "imageDoesNotExist";

    /**
     * Device variable is not writable.
     */
    public static final String deviceVariableNotWritable = "deviceVariableNotWritable";

    /**
     * System variable is not writable.
     */
    public static final String systemVariableNotWritable = "systemVariableNotWritable";

    /**
     * Tile is not supported on pmi.
     */
    public static final String tileNotSupportedOnPmi = "TileNotSupportedOnPmi";

}
