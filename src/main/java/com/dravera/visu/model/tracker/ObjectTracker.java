package com.dravera.visu.model.tracker;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.VisuNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the object tree in a {@link Map} where the id of an object is the key.
 */
public final class ObjectTracker {
    private final Map<UUID, VisuNode> objectTracker = new HashMap<>();

    /**
     * Gets an object from the Object Tracker by using an UUID.
     *
     * @param id
     *         The UUID of the Object to search for.
     *
     * @return The {@link VisuNode}, if found, otherwise {@code null}.
     */
    public VisuNode getObject(UUID id) {
        return objectTracker.get(id);
    }

    /**
     * Gets all Objects from the Object Tracker .
     *
     * @return A {@link Collection} with {@link VisuNode} objects.
     */
    public Collection<VisuNode> getObjects() {
        return objectTracker.values();
    }

    /**
     * Returns null both when the id is unknown and when the stored node is not an instance of
     * expectedType, so callers cannot tell the two cases apart.
     */
    public <T extends VisuNode> T getObjectOfType(UUID id, Class<T> expectedType) {
        VisuNode visuNode = getObject(id);
        if (expectedType.isInstance(visuNode)) {
            return expectedType.cast(visuNode);
        }
        return null;
    }

    /**
     * Registers the node and then its whole subtree depth-first; a child whose id is already
     * present replaces the earlier entry.
     */
    public void addObject(VisuNode node) {
        objectTracker.put(node.getId(), node);
        // Runs after the put so the image reference is registered with the project's lock tracker
        // for every node that is in the map.
        track(node);
        for (VisuNode child : node.getChildren()) {
            addObject(child);
        }
    }

    /**
     * Mirrors addObject: removes the node and every descendant, and drops their image
     * registrations from the lock tracker.
     */
    public void removeObject(VisuNode node) {
        objectTracker.remove(node.getId());
        unTrack(node);
        for (VisuNode child : node.getChildren()) {
            removeObject(child);
        }
    }

    /**
     * Image-valued simple properties and screens hold image names; recording them under the node
     * id lets the lock tracker know which images are in use.
     */
    private void track(VisuNode node) {
        if (node.getType().equals(VisuObjectType.SIMPLE_PROPERTY)) {
            SimpleProperty property = (SimpleProperty) node;
            if (property.getValueType().equals(ValueSource.IMAGE)) {
                VisuUtils.toProject(node).getLockTracker().setResource(node.getId(), property.getValue());
            }
        }
        if (node instanceof AbstractScreen) {
            AbstractScreen visuScreen = (AbstractScreen) node;
            // A screen's background image is passed as is; an empty name ends up removing the
            // entry instead of storing it, because of setResource.
            VisuUtils.toProject(node).getLockTracker().setResource(node.getId(), visuScreen.getBackgroundImage());
        }
    }

    private void unTrack(VisuNode node) {
        if (node.getType().equals(VisuObjectType.SIMPLE_PROPERTY)) {
            SimpleProperty property = (SimpleProperty) node;
            if (property.getValueType().equals(ValueSource.IMAGE)) {
                VisuUtils.toProject(node).getLockTracker().removeResource(node.getId());
            }
        }
        if (node instanceof AbstractScreen) {
            VisuUtils.toProject(node).getLockTracker().removeResource(node.getId());
        }
    }

    /**
     * Gets the number of Elements currently tracked.
     *
     * @return The number of elements currently inserted in this tracker.
     */
    public int size() {
        return objectTracker.size();
    }
}
