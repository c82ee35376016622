/*
 * Keeps the list of recently used projects, one entry per project location, and mirrors it to the
 * project history file as JSON. load builds the list from that file, and returns an empty list
 * when the file is absent or cannot be read or parsed. add and addOrUpdate change the in-memory
 * map and then rewrite the whole file through save. save serializes this object with a default
 * Gson and fromJson reads entries back under MRU_KEY, so the map field's name and MRU_KEY must
 * stay equal for a saved file to load again.
 */
package com.dravera.visu.model.history;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.enums.ResourceType;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class RecentProjects {

    public static final String MRU_KEY = "mru";
    /**
     * Keyed by project location. LinkedHashMap keeps first-insertion order, and putting an
     * existing key again does not move it.
     */
    private final Map<String, RecentProject> mru;

    protected RecentProjects() {
        mru = new LinkedHashMap<>();
    }

    public Collection<RecentProject> getProjects() {
        return mru.values();
    }

    public RecentProject getByLocation(String projectLocation) {
        return mru.get(projectLocation);
    }

    /**
     * An existing entry is changed in place, so it keeps its position and identity. Both branches
     * write the file before returning.
     */
    public RecentProject addOrUpdate(UUID uuid, String name, String projectLocation, long lastUsedDate) {

        if (mru.containsKey(projectLocation)) {
            RecentProject recentProject = mru.get(projectLocation);
            recentProject.setLastUsedDate(lastUsedDate);
            recentProject.setName(name);
            recentProject.setUuid(uuid);
            save();
            return recentProject;
        }

        return add(uuid, name, projectLocation, lastUsedDate);
    }

    /**
     * A location already in the map is overwritten by the new entry, which takes the old entry's
     * position.
     */
    public RecentProject add(UUID uuid, String name, String projectLocation, long lastUsedDate) {
        RecentProject recentProject = new RecentProject(uuid, name, projectLocation, lastUsedDate);
        put(recentProject);
        save();
        return recentProject;
    }

    private void put(RecentProject mruEntry) {
        mru.put(mruEntry.getProjectLocation(), mruEntry);
    }

    /**
     * An IOException is reported but not rethrown, so after a failed write the map holds changes
     * the file lacks.
     */
    private void save() {
        try {
            String fileContent = new Gson().toJsonTree(this).toString();
            File mruFile = new File(ApplicationPaths.getProjectHistoryFile());
            ProjectFiles.writeFile(fileContent, mruFile);
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
    }

    /**
     * The keys of the JSON object are ignored. Each value is parsed on its own and re-keyed by the
     * location it contains, so two values with the same location leave only the later one.
     */
    private static RecentProjects fromJson(JsonElement jsonElement) throws CorruptedFileException {
        try {
            RecentProjects result = new RecentProjects();

            JsonObject jsonObject = JsonAccessor.asObject(jsonElement);
            for (Map.Entry<String, JsonElement> entry : JsonAccessor.getEntries(jsonObject, MRU_KEY)) {
                jsonObject = JsonAccessor.asObject(entry.getValue());
                RecentProject mruEntry = RecentProject.fromJson(jsonObject);
                result.put(mruEntry);
            }

            return result;

        } catch (FieldNotFoundException | ChainedException e) {
            // Field and nested errors are wrapped with the history file path, so load handles them
            // as one corrupted-file case.
            throw new CorruptedFileException(ApplicationPaths.getProjectHistoryFile(), e);
        }
    }

    public static RecentProjects load() {

        File mruFile = new File(ApplicationPaths.getProjectHistoryFile());

        if (!mruFile.exists()) {
            return new RecentProjects();
        }

        try {
            String fileContents = ProjectFiles.readFile(mruFile);
            JsonElement jsonElement = new JsonParser().parse(fileContents);
            return RecentProjects.fromJson(jsonElement);
        } catch (CorruptedFileException | JsonParseException | IOException e) {
            ExceptionReporter.reportException(e);
            return new RecentProjects();
        }
    }

    public static boolean isMissingFile(String fileName) {
        boolean missingFile = false;

        File file = new File(fileName);
        if (!file.exists()) {
            missingFile = true;
        }

        return missingFile;
    }

    /**
     * Returns what VisuUtils.buildResponseJson builds for the MRU resource type with HTTP 200 and
     * a null payload.
     */
    public static String getFileName() {
        return VisuUtils.buildResponseJson(ResourceType.MRU.toString(), HttpURLConnection.HTTP_OK, null);
    }
}
