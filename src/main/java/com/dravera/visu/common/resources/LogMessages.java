package com.dravera.visu.common.resources;

/**
 * A list of log messages.
 */
public final class LogMessages {

    /**
     * Prevent instantiation (CheckStyle fix).
     */
    private LogMessages() {}

    /**
     * When the logger is started.
     */
    public static final String loggerOnlineSuffix = " Logger online.";

    /**
     * Message when the exception is about to be logged.
     */
    public static final String anomalyDetectedMessage = "Anomaly detected. Analyzing...";

    /**
     * Message when the HTTP server is started.
     */
    public static final String httpServerOnlineMessage = "HTTP Server online.";

    /**
     * Message when the HTTP server is terminating.
     */
    public static final String httpServerTerminatingMessage = "Terminating HTTP Server...";

    /**
     * Message when the HTTP server is offline.
     */
    public static final String httpServerOfflineMessage = "HTTP Server offline.";

    /**
     * Message when the Websocket server is started.
     */
    public static final String websocketServerOnlineMessage = "Websocket Server online.";

    /**
     * Message when the websocket server is terminating.
     */
    public static final String websocketServerTerminatingMessage = "Terminating Websocket Server...";

    /**
     * Message when the Websocket server is offline.
     */
    public static final String websocketServerOfflineMessage = "Websocket Server offline.";

    /**
     * Message when the browser is started.
     */
    public static final String visuBrowserDeployedMessage = "Visu Browser deployed.";

    /**
     * Message when all systems are ready.
     */
    public static final String systemsNominalMessage = "All systems nominal.";

    /**
     * Message when the browser is terminated.
     */
    public static final String browserTerminatedMessage = "Browser terminated. Initiating shutdown protocol.";

    /**
     * Message when powering off.
     */
    public static final String poweringOffMessage = "Powering off.";

    /**
     * Message when a message is received.
     */
    public static final String incomingTransmissionMessage = "Incoming transmission.";

    /**
     * Message when a received message is decoded.
     */
    public static final String decodingMessage = "Decoding...";

    /**
     * Message when a command is started.
     */
    public static final String commandAcknowledgedMessage = "Command acknowledged. Initiating...";

    /**
     * Message when a command is completed.
     */
    public static final String commandFinishedMessage = "Command finished.";

    /**
     * Message when the response is sent.
     */
    public static final String transmittingMessage = "Transmitting...";

    /**
     * Prefix when a command is executed.
     */
    public static final String executingCommandPrefix = "Executing command ";

    /**
     * Suffix when a command is executed.
     */
    public static final String executingCommandSuffix = ". Please standby...";

    /**
     * Message when a connection is established.
     */
    public static final String connectionEstablishedMessage = "Connection established.";

    /**
     * Message when a connection is terminated.
     */
    public static final String connectionTerminatedMessage = "Connection terminated.";

    /**
     * Message when a connection is lost.
     */
    public static final String connectionLostMessage = "Connection lost... Analysing... Analysis complete.";

    /**
     * Prefix for a status.
     */
    public static final String statusPrefix = "Status: ";

    /**
     * Prefix for a message.
     */
    public static final String messagePrefix = "Message: ";

    /**
     * Message when the watcher is started.
     */
    public static final String watcherOnlineMessage = "Watcher online.";

    /**
     * Message when the watcher is terminating.
     */
    public static final String watcherTerminatingMessage = "Terminating Watcher...";

    /**
     * Message when the watcher is offline.
     */
    public static final String watcherOfflineMessage = "Watcher offline.";

    /**
     * Log message when an unknown protocol is detected.
     */
    public static final String unknownProtocolMessage = "Unknown protocol detected...";

    /**
     * Message when a client connection is established.
     */
    public static final String clientConnectionEstablishedMessage = "Client connection established.";

    /**
     * Message when a client transmission comes in.
     */
    public static final String clientIncomingTransmissionMessage = "Client incoming transmission." + System.lineSeparator();

    /**
     * Message when a client connection is terminated.
     */
    public static final String clientConnectionTerminatedMessage = "Client connection terminated.";

    /**
     * Message when a client connection is lost.
     */
    public static final String clientConnectionLostMessage = "Client connection lost... Analysing... Analysis complete.";

    /**
     * Message when failed to create preferences file.
     */
    public static final String preferencesFileCreateFailedMessage = "Failure to create preferences file.";

    /**
     * Message when a language is not found.
     */
    public static final String languageNotFoundMessage = "Language not found";

    /**
     * Message when a file failed to delete.
     */
    public static final String fileNotDeletedFormat = "File \"%s\" not deleted.";
}
