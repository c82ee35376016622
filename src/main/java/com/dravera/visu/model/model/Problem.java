package com.dravera.visu.model.model;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.model.enums.ProblemTarget;
import com.dravera.visu.model.enums.Severity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Describes a validation problem at a resource path, with its message key and the maps used to
 * translate it.
 */
public final class Problem {

    /**
     * The debug flag.
     */
    protected static final boolean DEBUG_ENABLED = false;

    /**
     * The separator for resource paths.
     */
    public static final String SEPARATOR = ":";

    /**
     * The resource, i.e. full path string.
     */
    private final String resource;

    /**
     * The type.
     */
    private final ProblemTarget type;

    /**
     * The severity.
     */
    private final Severity severity;

    /**
     * The message key.
     */
    private String messageKey;

    /**
     * The property names to be replaced.
     */
    private final Map<String, String> propertyNames;

    /**
     * The translation parameters.
     */
    private final Map<String, String> translationParameters;

    /**
     * The display name.
     */
    private String displayName;
    
    /**
     * The uuid of the problem.
     */
    private final UUID uuid;

    /**
     * The problem constructor.
     *
     * @param uuid
     *            the uuid of the problem element
     * @param path
     *            the path
     * @param id
     *            the optional identifier
     * @param displayName
     *            the display name
     * @param type
     *            the type
     * @param severity
     *            the severity
     * @param key
     *            the message key
     * @param propertyNames
     *            the property names
     * @param translationParameters
     *            the translation parameters
     */
    protected Problem(final UUID uuid, final String path, final String id, final String displayName, final ProblemTarget type,
            final Severity severity, final String key, final Map<String, String> propertyNames,
            final Map<String, String> translationParameters) {
        super();

        this.uuid = uuid;
        // For example, path "p" and id "x" give "p:x". A null id leaves only the path.
        this.resource = path + ((id == null) ? "" : (Problem.SEPARATOR + id));
        this.displayName = displayName;
        this.type = type;
        this.severity = severity;
        this.messageKey = key;
        // A null map is replaced with an empty one, so the getters never return null. Any map
        // passed in is kept as the same object.
        this.propertyNames = (propertyNames == null) ? new HashMap<>() : propertyNames;
        this.translationParameters = (translationParameters == null) ? new HashMap<>() : translationParameters;
    }

    /**
     * Sets the message key.
     *
     * @param messageKey
     *            the new message key
     * @return the returns true if the key was effectively changed and was not
     *         equal to the old value
     */
    public boolean setMessageKey(final String messageKey) {
        // The current key must not be null. A null argument counts as a change.
        if (!this.messageKey.equals(messageKey)) {
            this.messageKey = messageKey;
            return true;
        }
        return false;
    }

    /**
     * Sets the display name.
     *
     * @param displayName
     *            the new display name
     * @return the returns true if the display name was effectively changed and
     *         was not equal to the old value
     */
    public boolean setDisplayName(final String displayName) {
        // Like setMessageKey, the current display name must not be null.
        if (!this.displayName.equals(displayName)) {
            this.displayName = displayName;
            return true;
        }
        return false;
    }

    /**
     * Sets the translation parameters.
     *
     * @param translationParameters
     *            the new translation parameters
     * @return true, if successful
     */
    public boolean setTranslationParameters(final Map<String, String> translationParameters) {
        // A null argument is ignored. Otherwise the contents are copied into the existing map, so
        // a reference held by a caller sees the change.
        if (translationParameters != null && !this.translationParameters.equals(translationParameters)) {
            this.translationParameters.clear();
            this.translationParameters.putAll(translationParameters);
            return true;
        }

        return false;
    }

    /**
     * Gets the uuid of the problem.
     *
     * @return the uuid of the problem
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Gets the severity.
     *
     * @return the severity
     */
    public Severity getSeverity() {
        return severity;
    }

    /**
     * Gets the resource.
     *
     * @return the resource
     */
    public String getResource() {
        return this.resource;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public ProblemTarget getType() {
        return this.type;
    }

    /**
     * Gets the display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Gets the message key.
     *
     * @return the message key
     */
    public String getMessageKey() {
        return this.messageKey;
    }

    /**
     * Gets the property names.
     *
     * @return the property names
     */
    public Map<String, String> getPropertyNames() {
        return this.propertyNames;
    }

    /**
     * Gets the translation parameters.
     *
     * @return the translation parameters
     */
    public Map<String, String> getTranslationParameters() {
        return this.translationParameters;
    }

    /**
     * Gets the problems path.
     *
     * @param id
     *            the id
     * @return the problems path
     */
    public static String getProblemsPath(final UUID id) {
        // Builds a "projects/<id>/problems" path and wraps it in a response JSON with status 200.
        return VisuUtils.buildResponseJson(ResourceType.PROJECTS.toString() + "/" + id.toString() + "/"
                + ResourceType.PROBLEMS.toString(), 200, null);
    }
}
