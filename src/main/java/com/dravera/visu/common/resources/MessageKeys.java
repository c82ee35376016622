package com.dravera.visu.common.resources;

/**
 * Translation keys for PASvisu error messages.
 */
public final class MessageKeys {

    /**
     * Prevent instantiation (CheckStyle fix).
     */
    private MessageKeys() {}

    /**
     * Key for the message shown when PASvisu is already started.
     */
    public static final String visuAlreadyStartedMessageKey = "visu.backend.visuAlreadyStartedErrorMessage";

    /**
     * Key with the value of the application name.
     */
    public static final String applicationNameKey = "visu.common.applicationname";

    /**
     * Key for the configuration file error message.
     */
    public static final String configFileErrorKey = "visu.backend.configFileErrorMessage";

    /**
     * Key for the configuration file missing message.
     */
    public static final String configFileMissingKey = "visu.backend.configFileMissingMessage";

    /**
     * Key for the log file error message.
     */
    public static final String logFileErrorKey = "visu.backend.logFileErrorMessage";

    /**
     * Key for the translation file error message.
     */
    public static final String toolLanguageFilesIoErrorKey = "visu.backend.toolLanguageFilesIOErrorMessage";

    /**
     * Key for the tile definition file IO error message.
     */
    public static final String tileDefinitionIoErrorKey = "visu.backend.tileDefinitionIOErrorMessage";

    /**
     * Key for the tile definition file missing error message.
     */
    public static final String tileDefinitionMissingErrorKey = "visu.backend.tileDefinitionMissingErrorMessage";

    /**
     * Key for the tile definition file invalid error message.
     */
    public static final String tileDefinitionInvalidErrorKey = "visu.backend.tileDefinitionInvalidErrorMessage";

    /**
     * Key for the tile definition file corrupted error message.
     */
    public static final String tileDefinitionCorruptKey = "visu.backend.tileDefinitionCorrupt";

    /**
     * Key for the browser start error message.
     */
    public static final String browserStartErrorKey = "visu.backend.browserStartErrorMessage";

    /**
     * Key for the server timeout error message.
     */
    public static final String serverTimeoutErrorKey = "visu.backend.serverTimeoutErrorMessage";

    /**
     * Key for the websocket server error message.
     */
    public static final String websocketServerErrorKey = "visu.backend.WebsocketServerErrorMessage";

    /**
     * Key for the HTTP server error message.
     */
    public static final String httpServerErrorKey = "visu.backend.HTTPServerErrorMessage";

    /**
     * Key for the fatal error message.
     */
    public static final String fatalErrorKey = "visu.backend.fatalErrorMessage";

    /**
     * Key for the sample project error message.
     */
    public static final String sampleProjectErrorKey = "visu.backend.sampleProjectErrorMessage";

    /**
     * Key for the message when the backend strings failed to load.
     */
    public static final String backendStringsErrorKey = "visu.backend.backendStringsErrorMessage";

    /**
     * Key for the empty log message.
     */
    public static final String emptyLogMessageKey = "visu.resourcepacklog.emptyLogMessage";

    /**
     * Message when the translation file is missing.
     */
    public static final String missingTranslationFileMessage = "Missing translation file, PASvisu will shutdown, contact Example Vendor.";

}
