/*
 * Keeps references to the background workers of each client so they can be stopped one at a time
 * or all together. Request tasks are keyed by UUID, while WebSocket connectors and their client
 * sockets are keyed by the operation's string form followed by the UUID. At most one READ client
 * is tracked: registering a new one first aborts and closes the previous READ pair.
 */
package com.dravera.visu.logic.controllers;

import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.servers.ClientWebSocket;
import com.dravera.visu.logic.servers.runnables.RequestTask;
import com.dravera.visu.logic.servers.runnables.WebSocketConnector;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks the HTTP request tasks, WebSocket connectors and client sockets.
 *
 * <p>This class owns references to the running workers so they can
 * be removed or stopped individually or all together.</p>
 *
 */
public final class ServerRegistry {

    /**
     * UUID of the most recently registered READ client, or null before the first one.
     */
    private UUID currentReadClient = null;
    private final Map<UUID, RequestTask> updateRunnables = new HashMap<>();
    /**
     * Keys combine the operation's string form with the UUID, so READ and UPDATE entries for the
     * same UUID never collide.
     */
    private final Map<String, WebSocketConnector> webSocketRunnables = new HashMap<>();
    private final Map<String, ClientWebSocket> webSocketListeners = new HashMap<>();

    protected ServerRegistry() {
    }

    protected void register(UUID uuid, Operation operation, WebSocketConnector websocketClient, ClientWebSocket webSocketListener) {
        if (operation.equals(Operation.READ)) {
            // Only the previous READ client is stopped; UPDATE registrations do not touch it.
            if (currentReadClient != null) stopSocket(currentReadClient, Operation.READ);
            currentReadClient = uuid;
        }
        webSocketRunnables.put(operation.toString() + uuid, websocketClient);
        webSocketListeners.put(operation.toString() + uuid, webSocketListener);
    }

    protected void registerUpdate(UUID uuid, Operation operation, RequestTask httpPost, WebSocketConnector websocketClient, ClientWebSocket webSocketListener) {
        // The request task is stored first, then the connector and socket under the UPDATE key
        // through register.
        updateRunnables.put(uuid, httpPost);
        register(uuid, operation, websocketClient, webSocketListener);
    }

    protected void removeUpdate(UUID uuid) {
        // Removes the entry without cancelling the task.
        updateRunnables.remove(uuid);
    }

    protected void removeRunnable(UUID uuid, Operation operation) {
        webSocketRunnables.remove(operation.toString() + uuid);
    }

    protected void removeSocketListener(UUID uuid, Operation operation) {
        webSocketListeners.remove(operation.toString() + uuid);
    }

    private void stopSocket(UUID uuid, Operation operation) {
        // Each entry is removed from its map and then aborted or closed, so a second call for the
        // same key finds nothing and does nothing.
        WebSocketConnector websocketClient = webSocketRunnables.remove(operation.toString() + uuid);
        if (websocketClient != null) {
            websocketClient.abort();
        }

        ClientWebSocket webSocketListener = webSocketListeners.remove(operation.toString() + uuid);
        if (webSocketListener != null) {
            webSocketListener.close();
        }
    }

    protected void stopUpdate(UUID uuid) {
        // The HTTP task is cancelled before the UPDATE connector and socket are stopped.
        RequestTask requestTask = updateRunnables.remove(uuid);
        if (requestTask != null) {
            requestTask.cancel();
        }
        stopSocket(uuid, Operation.UPDATE);
    }

    protected void stopAll() {
        // Every request task is cancelled, then every connector aborted, then every socket closed.
        for (RequestTask requestTask : updateRunnables.values()) {
            requestTask.cancel();
        }
        for (WebSocketConnector webSocketClient : webSocketRunnables.values()) {
            webSocketClient.abort();
        }
        for (ClientWebSocket clientWebSocket : webSocketListeners.values()) {
            clientWebSocket.close();
        }
    }
}
