/*
 * Maps node ids to resource strings. Setting an empty string removes the id's entry instead of
 * storing it. getResourceValues returns a deduplicated copy, so ids sharing one resource yield it
 * once.
 */
package com.dravera.visu.model.tracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public final class ResourceTracker {
    private Map<UUID, String> resources = new HashMap<>();

    public Collection<String> getResourceValues() {
        return new HashSet<>(resources.values());
    }

    private void putResource(UUID id, String resource) {
        resources.put(id, resource);
    }

    protected void removeResource(UUID id) {
        resources.remove(id);
    }

    public void setResource(UUID id, String resource) {
        // An empty resource clears the id, so callers need no separate remove step.
        if (resource.isEmpty()) {
            removeResource(id);
        } else {
            putResource(id, resource);
        }
    }
}
