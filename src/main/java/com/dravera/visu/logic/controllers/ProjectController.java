/*
 * Coordinates one open project session with the backend session handler, the connected client
 * sockets and the read/update worker threads. Each project operation builds the new ProjectSession
 * before closing the old one, then records the project in the recent-project history and
 * broadcasts the history file name to every client. executeCommand sends project commands that
 * target the current project into its session and runs other commands directly, holding
 * commandLock around synchronous ones and asking the session handler to persist afterwards. A lock
 * file is held from connect until shutdown, and shuttingDown, guarded by stateLock, stops new
 * workers once shutdown has begun.
 */
package com.dravera.visu.logic.controllers;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.GeneralException;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.exceptions.PlainException;
import com.dravera.visu.common.exceptions.UnknownProjectException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.commands.project.SendLicensesCommand;
import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.servers.ClientWebSocket;
import com.dravera.visu.logic.servers.VisuWebSocket;
import com.dravera.visu.logic.servers.runnables.RequestTask;
import com.dravera.visu.logic.servers.runnables.WebSocketConnector;
import com.dravera.visu.model.history.RecentProject;
import com.dravera.visu.model.history.RecentProjects;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import org.apache.http.client.methods.HttpPost;
import org.eclipse.jetty.websocket.WebSocketClient;

/**
 * Root backend controller.
 *
 * <p>Manages the current project session, the registered client sockets,
 * the read/update client workers and command execution. A lock file
 * is used to detect another running instance.</p>
 *
 */
public final class ProjectController {
    public static final int MAX_ATTEMPTS = 10;
    private final DefinitionLoader settings;
    private ProjectSession currentSession;
    private final ClipboardController connectionManager;
    private final BackendController sessionHandler;
    private final ServerRegistry serverRegistry;
    private final RecentProjects history;
    private final Map<UUID, VisuWebSocket> clientsById;
    /**
     * Read and written only inside stateLock; once shutdown sets it, nothing clears it, so later
     * start*Client calls return without registering or starting threads.
     */
    private boolean shuttingDown = false;
    private final Object stateLock = new Object();
    private final Object syncRoot = new Object();
    /**
     * Kept together with lockChannel from acquireInstanceLock until releaseInstanceLock; the
     * channel has to stay open for the lock to remain valid.
     */
    private FileLock instanceLock = null;
    private FileChannel lockChannel = null;
    /**
     * Held for the duration of each synchronous command; flushChanges skips persisting while any
     * thread holds it.
     */
    private final ReentrantLock commandLock = new ReentrantLock();
    /**
     * The data folder path joined to the lock file name with a backslash separator; the static
     * instance check and both lock methods open this same file.
     */
    public static final String LOCK_FILE_PATH = ConfigFileConstants.getDataFolder() + "\\visuLock.txt";

    /**
     * Initializes the controller, its collaborators and the recent-project history.
     *
     */
    public ProjectController() throws GeneralException, IOException, PlainException, CorruptedFileException {
        // Definitions and recent projects are loaded from disk first, so a load failure surfaces
        // as one of the declared exceptions and no controller is built.
        this.settings = DefinitionLoader.load();
        this.connectionManager = new ClipboardController(this);
        this.sessionHandler = new BackendController(this);
        this.serverRegistry = new ServerRegistry();
        this.history = RecentProjects.load();
        this.clientsById = new HashMap<>();
    }

    /**
     * Acquires the instance lock and starts the session handler.
     *
     * @param autoSaveEnabled flag passed to the session handler
     */
    public void connect(boolean autoSaveEnabled) throws IOException, InterruptedException {
        // The file lock is taken before the session handler starts; channel.lock() inside blocks
        // until no other process holds it.
        acquireInstanceLock();
        sessionHandler.start(autoSaveEnabled);
    }

    public WebSocketClient getWebSocketClient() throws Exception {
        return sessionHandler.createWebSocketClient();
    }

    /**
     * Stops all registered workers and the session handler and releases the instance lock.
     */
    public void shutdown() {
        // Because the flag is set under stateLock, any start*Client call that enters its
        // synchronized block afterwards sees it and returns, so no worker is registered after
        // stopAll runs.
        synchronized (stateLock) {
            shuttingDown = true;
        }
        // Workers are stopped before the session handler, and the instance lock is released last.
        serverRegistry.stopAll();
        sessionHandler.stop();
        releaseInstanceLock();
    }


    private boolean isCurrentProject(UUID uuid) {
             // Null-safe on the session; compares the session project's id with the command's
             // project UUID.
             return currentSession != null && currentSession.getProject().getId().equals(uuid);
    }

    // =========================================================
    // PROJECT SESSION OPERATIONS
    // =========================================================

    public ProjectSession getCurrentProject() {
        return currentSession;
    }

    /**
     * Unlike openProject and copyProject, no page monitor is added for the new project, and the
     * history entry uses the project's own last-modified date.
     */
    public Project createProject(String name,
                                 String description,
                                 String visuExportDirectoryPath,
                                 String visuUsername,
                                 String customerName,
                                 String customerLocation,
                                 int visuConnectionTimeout,
                                 int localBrokerPort,
                                 String lastModifiedBy,
                                 String releaseVisuVersion,
                                 String projectExportPath) throws IOException {
        // Create project
        ProjectSession newSession = new ProjectSession(
                this,
                name,
                description,
                visuExportDirectoryPath,
                visuUsername,
                VisuUtils.newUuid(),
                customerName,
                customerLocation,
                visuConnectionTimeout,
                localBrokerPort,
                lastModifiedBy,
                releaseVisuVersion,
                projectExportPath
        );
        // The new session is built before this call, so if its constructor throws, the previously
        // open project stays current.
        closeProject();
        currentSession = newSession;
        Project created = newSession.getProject();
        history.addOrUpdate(created.getId(), created.getName(), created.getFileName(), created.getLastModifiedDate());
        // Update server state
        sendProjectInfo();
        // Every client receives the recent-projects file name after the history entry changes.
        broadcast(RecentProjects.getFileName());

        return created;
    }

    public Project openProject(String path)
            throws CorruptedFileException, NonVisuProjectException, IOException {
        // Create project
        ProjectSession newSession = new ProjectSession(this, path);
        closeProject();
        currentSession = newSession;
        Project opened = newSession.getProject();
        long timestamp = System.currentTimeMillis();
        // Opening stamps the history entry with the current time rather than the project's stored
        // last-modified date.
        history.addOrUpdate(opened.getId(), opened.getName(), opened.getFileName(), timestamp);
        // Update server state
        notifyProjectOpened();
        sendProjectInfo();
        broadcast(RecentProjects.getFileName());

        return opened;
    }

    /**
     * Requires an open project; the copy session is built from the current session before that
     * session is closed, and the copy then becomes current.
     */
    public Project copyProject(String name, String path) throws CorruptedFileException, NonVisuProjectException, IOException, UnknownProjectException {
        if (currentSession == null) {
            throw new UnknownProjectException();
        }
        ProjectSession newSession = new ProjectSession(this, currentSession,VisuUtils.newUuid(),name,path);
        closeProject();
        currentSession = newSession;
        Project copy = newSession.getProject();
        history.addOrUpdate(copy.getId(), copy.getName(), copy.getFileName(), copy.getLastModifiedDate());
         // Update server state
        notifyProjectOpened();
        sendProjectInfo();
        broadcast(RecentProjects.getFileName());

        return copy;
    }

    /**
     * Removes the page monitor and the tag only when a session exists; with no session it just
     * leaves currentSession null.
     */
    public void closeProject() {
        if (currentSession != null) {
            pauseSync();
            resetSession();
        }
        currentSession = null;
    }

    public void notifyProjectOpened() {
        // Requires a current session; with none, currentSession.getProject() throws
        // NullPointerException.
        sessionHandler.addPageMonitor(currentSession.getProject().getLinkedProject(), currentSession);
    }

    public void pauseSync() {
        sessionHandler.removePageMonitor();
    }

    public void sendProjectInfo() {
        // The local variable named UUID is a String holding the resources path of the project file
        // and hides the java.util.UUID type inside this method; a current session is required.
        String UUID = VisuUtils.getResourcesPath(getCurrentProject().getProject().getFileName());
        sessionHandler.addTag(UUID);
    }

    private void resetSession() {
        sessionHandler.removeTag();
    }

    // =========================================================
    // PERSISTENCE
    // =========================================================

    public void flushChanges (boolean flush) {
        // isLocked reports whether any thread holds the lock, so a flush requested while a
        // synchronous command runs is dropped; executeCommand persists in its own finally block
        // instead.
        if (!commandLock.isLocked()) persistChanges (flush);
    }

    private void persistChanges (boolean flush) {
        // Does nothing without a session; otherwise hands the project and the flag to the session
        // handler's validator.
        if (currentSession != null) sessionHandler.startValidator (currentSession.getProject(), flush);
    }

    /**
     * Stops the session handler's validator.
     *
     * @return result reported by the session handler
     */
    public boolean isBusy () {
        // executeCommand uses the returned value as the initial persist flag for synchronous
        // commands.
        return sessionHandler.stopValidator();
    }


    // =========================================================
    // DATA ACCESSORS
    // =========================================================

    /** Returns all view definitions by key. */
    public Map<String, ViewDefinition> getAllDefinitions() {
        return settings.getSchemas();
    }

    /** Returns the tile definition for a given tile type identifier. */
    public TileDefinition getDefinition(String tileType) {
        return settings.getTile(tileType);
    }

    /** Returns all tile definitions. */
    public Collection<TileDefinition> getDefinitions() {
        return settings.getTiles();
    }

    /**
     * @return collection of recent projects
     */
    public Collection<RecentProject> getHistory() { return history.getProjects(); }

    /**
     * Retrieves a recent-project entry by file location.
     *
     * @param fileLocation project file path
     * @return matching entry
     */
    public RecentProject getHistoryEntry(String fileLocation) {
        return history.getByLocation(fileLocation);
    }

    /**
     * Adds or updates a recent-project entry.
     *
     * @return created or updated entry
     */
    public RecentProject addHistoryEntry(UUID uuid, String name, String fileName, long lastConnectionDate) {
        return history.addOrUpdate(uuid, name, fileName, lastConnectionDate);
    }

    public ClipboardController getConnectionManager() {
        return connectionManager;
    }

    /**
     * Returns the definition loader container.
     *
     * @return settings container
     */
    public DefinitionLoader getSettings() {
        return settings;
    }

    /**
     * Exposes a shared synchronization root.
     *
     * @return shared lock object
     */
    public Object getSyncRoot() {
        return syncRoot;
    }

    // =========================================================
    // COMMAND SYSTEM ENTRY POINT
    // =========================================================

    /**
     * Validates and executes a command and persists when required.
     *
     */
    public boolean executeCommand(Command command) {
        AppLogger.log(Level.INFO, "Executing command " + command.getClass().getSimpleName() + ". Please standby...");
        VisuUtils.closeSplashScreen();
        if (command.isValid()) {
            // Flag persistance operation
            boolean persist = false;
            // The synchronous flag comes from the command type, not from Command.isSynchronous,
            // which CommandHistory uses to decide what goes onto the undo stack.
            boolean synchronous = command.getCommandType().isSynchronous();
            if (synchronous) {
                commandLock.lock();
                // Called only after commandLock is taken, so flushChanges calls from other threads
                // are suppressed while the validator is stopped.
                persist = isBusy();
            }
            try {
                // Setting model
                if (command instanceof ProjectCommand) {
                   // A ProjectCommand aimed at a project other than the current one, or sent with
                   // no open project, is neither executed nor recorded, yet executeCommand still
                   // returns true.
                   if (isCurrentProject(((ProjectCommand) command).getProjectUUID())) {
                       currentSession.onCommand(command);
                       Project project = currentSession.getProject();
                       // History, license and refresh handling run only when getPriority returns
                       // exactly 200; for other values the command is still recorded in the
                       // session.
                       if (command.getPriority() == 200) {
                           if (command.getCommandType().updatesHistory()) {
                               history.addOrUpdate(project.getId(), project.getName(), project.getFileName(), System.currentTimeMillis());
                               broadcast(RecentProjects.getFileName());
                           }
                           if (command.getCommandType().updatesLicense()) broadcast((SendLicensesCommand.getLicensePath(project)));
                           // Only ORs, so a true value from isBusy is never cleared. Example:
                           // isBusy returns false and requiresRefresh is true, so persist becomes
                           // true and the finally block calls persistChanges(true).
                           persist |= command.getCommandType().requiresRefresh();
                       }
                   }
                }
                else {
                    // Non-project commands run directly and bypass any session's undo/redo
                    // history.
                    command.execute();
                }
            } finally {
                // The type read before locking is reused here, so lock and unlock stay paired, and
                // the lock is released even when the command throws.
                if (synchronous) {
                    persistChanges(persist);
                    commandLock.unlock();
                }
            }
            // True means the command passed validation, not that it ran; invalid commands return
            // false without taking the lock.
            return true;
        }
        return false;
    }

    /**
     * Sends a message to all registered client sockets.
     *
     */
    public void broadcast(String message) {
            // With no registered clients nothing is sent; otherwise each registered socket gets
            // the message once.
            for (VisuWebSocket socket : clientsById.values()) socket.send(message);
    }

    public void registerClient(UUID uuid, VisuWebSocket socket) {
        // Registering an existing UUID replaces its socket.
        clientsById.put(uuid, socket);
    }

    public void unregisterClient(UUID uuid) {
            clientsById.remove(uuid);
            // Removing the last client shuts the whole controller down; this also happens for an
            // unknown UUID when the map is already empty.
            if (clientsById.isEmpty()) {
                 shutdown();
            }
    }

    public void startReadClient(UUID uuid, String visuUUID, URI uri, String bearerToken) {
        // The socket, connector and thread are built outside stateLock; only registration and the
        // thread start happen under it, so if shutdown has begun the thread is never started or
        // registered.
        Operation operation = Operation.READ;
        ClientWebSocket socket = new ClientWebSocket(uuid, operation, visuUUID, this);
        WebSocketConnector websocketClient = new WebSocketConnector(uuid, operation, visuUUID, uri, bearerToken, this, socket);
        websocketClient.disconnect();
        Thread runnableThread = new Thread(websocketClient);
        runnableThread.setName("WebSocket Client " + uuid.toString());
        // Checking the flag and starting the thread inside one synchronized block keeps shutdown
        // from slipping in between them.
        synchronized (stateLock) {
            if (shuttingDown) {
                return;
            }
            serverRegistry.register(uuid, operation, websocketClient, socket);
            runnableThread.start();
        }
    }

    public void startUpdateClient(UUID uuid, String visuUUID, HttpPost put, URI uri, String bearerToken) {
        Operation operation = Operation.UPDATE;
        ClientWebSocket socket = new ClientWebSocket(uuid, operation, visuUUID, this);
        WebSocketConnector websocketClient = new WebSocketConnector(uuid, operation, visuUUID, uri, bearerToken, this, socket);
        // The request task receives the connector of the same update, so both threads share that
        // instance.
        RequestTask requestTask = new RequestTask(uuid, visuUUID, put, this, websocketClient);
        Thread requestThread = new Thread(requestTask);
        requestThread.setName("HTTP POST " + uuid.toString());
        Thread runnableThread = new Thread(websocketClient);
        runnableThread.setName("WebSocket Client " + uuid.toString());
        synchronized (stateLock) {
            if (shuttingDown) {
                return;
            }
            serverRegistry.registerUpdate(uuid, operation, requestTask, websocketClient, socket);
            // The HTTP request thread is started before the WebSocket connector thread, and both
            // start only after registration.
            requestThread.start();
            runnableThread.start();
        }
    }

    public void stopHttpPost(UUID uuid) {
            serverRegistry.stopUpdate(uuid);
    }

    public void stopClient(UUID uuid) {
        serverRegistry.removeUpdate(uuid);
    }

    public void stopRunnable(UUID uuid, Operation operation) {
            serverRegistry.removeRunnable(uuid, operation);
    }

    public void removeListener(UUID uuid, Operation operation) {
        serverRegistry.removeSocketListener(uuid, operation);
    }

    /**
     * Static check usable before a controller exists; with no lock file it returns false. Opening
     * a FileOutputStream truncates the file. tryLock returns null when another process holds the
     * lock, giving true; otherwise the acquired lock is released when the try block closes.
     * OverlappingFileLockException means this JVM already holds it, giving false; any other
     * IOException is reported and gives true.
     */
    public static boolean isAnotherInstanceRunning() {
        File file = new File(LOCK_FILE_PATH);
        if (!file.exists()) return false;
        try (FileOutputStream stream = new FileOutputStream(file);
             FileChannel channel = stream.getChannel();
             FileLock lock = channel.tryLock()) {
            return (lock == null);
        }
        catch (OverlappingFileLockException e) {
            return false;
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
        return true;
    }

        /**
         * Creates the lock file if it is absent, blocks in lock() until the file lock is free,
         * then keeps the channel and the lock in fields for releaseInstanceLock. On
         * OverlappingFileLockException, which means this JVM already holds a lock on the file, the
         * new channel is closed and the fields keep their previous values; IOExceptions are
         * reported, not thrown.
         */
        public void acquireInstanceLock() {
        FileChannel channel = null;
        FileLock lock = null;
        File file = new File(LOCK_FILE_PATH);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            channel = new FileOutputStream(file).getChannel();
            lock = channel.lock();
            lockChannel = channel;
            instanceLock = lock;
        } catch (OverlappingFileLockException e) {
            if (channel != null && channel.isOpen()) {
                try {
                    channel.close();
                } catch (Exception ex) {
                    ExceptionReporter.reportException(e);
                }
            }
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
    }

    /**
     * Nothing is released when the lock file no longer exists; otherwise the lock is released
     * before its channel is closed. The fields keep their references, and the isOpen check makes a
     * second call a no-op.
     */
    public void releaseInstanceLock() {
        File file = new File(LOCK_FILE_PATH);
        if (file.exists()) {
            try {
                if (lockChannel != null && lockChannel.isOpen()) {
                    if (instanceLock != null) {
                        instanceLock.release();
                    }
                    lockChannel.close();
                }
            } catch (Exception e) {
                ExceptionReporter.reportException(e);
            }
        }
    }
}
