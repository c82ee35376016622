/*
 * Holds one entry of the recent-projects history: a project's UUID, display name, location and
 * last-used timestamp. Getters are public, but the constructor and setters are protected, so only
 * code in this package, such as RecentProjects, creates or changes entries. fromJson rebuilds an
 * entry from one stored JSON object.
 */
package com.dravera.visu.model.history;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;

import java.util.UUID;

public final class RecentProject {

    public final static String KEY_UUID = "uuid";
    public final static String KEY_NAME = "name";
    public final static String KEY_LAST_USED_DATE = "lastUsedDate";
    public final static String KEY_PROJECT_LOCATION = "projectLocation";

    private UUID uuid;
    private String name;
    private long lastUsedDate;
    private String projectLocation;

    /**
     * Arguments come in the order uuid, name, location, date, which differs from the field order.
     * fromJson and RecentProjects pass them in this order.
     */
    protected RecentProject(UUID uuid, String name, String projectLocation, long lastUsedDate) {
        setUuid(uuid);
        setName(name);
        setLastUsedDate(lastUsedDate);
        setProjectLocation(projectLocation);
    }

    public UUID getUuid() {
        return uuid;
    }

    protected void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    public long getLastUsedDate() {
        return lastUsedDate;
    }

    protected void setLastUsedDate(long lastUsedDate) {
        this.lastUsedDate = lastUsedDate;
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    protected void setProjectLocation(String projectLocation) {
        this.projectLocation = projectLocation;
    }

    /**
     * Reads the four values under the KEY_* names, which match the field names Gson writes when
     * RecentProjects saves. A missing or malformed value surfaces as one of the declared
     * exceptions, and RecentProjects.fromJson wraps those in a CorruptedFileException.
     */
    protected static RecentProject fromJson(JsonObject jsonObject) throws FieldNotFoundException, ChainedException {
        UUID uuid = JsonAccessor.getUuid(jsonObject, KEY_UUID);
        String name = JsonAccessor.getString(jsonObject, KEY_NAME);
        String projectLocation = JsonAccessor.getString(jsonObject, KEY_PROJECT_LOCATION);
        long date = JsonAccessor.getLong(jsonObject, KEY_LAST_USED_DATE);
        return new RecentProject(uuid, name, projectLocation, date);
    }

}
