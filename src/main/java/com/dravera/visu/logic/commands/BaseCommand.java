/*
 * Base for request commands: it keeps the action, request id, controller and parameter map it was
 * built with. Its typed lookups answer null, rather than throwing, when a parameter is missing or
 * has another type. The reply is collected in one JSON object, which subclasses fill with putData.
 * They set the status and outcome with succeed, fail or partial, and until one of these runs the
 * status is 0 and the outcome null.
 */
package com.dravera.visu.logic.commands;

import com.google.gson.ExclusionStrategy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.Outcome;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.NamedValue;
import com.dravera.visu.model.model.serializers.ScalarPrimitiveSerializer;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * A base class for commands. It holds the request parameters and builds the
 * JSON payload together with the result status.
 */
public abstract class BaseCommand implements Command {
    private final VisuAction commandType;
    private final UUID requestId;
    private final ProjectController controller;
    private final Map<String, Object> params;
    /**
     * Created once here and never replaced, so getPayload always hands out this same instance, and
     * later putData calls change what an earlier caller already holds.
     */
    private final JsonObject result;
    /**
     * Stays 0 until succeed, fail or partial runs; getPriority returns this value as it stands.
     */
    private int status;
    private Outcome resultType;

    public BaseCommand(final VisuAction commandType, final UUID requestId, final ProjectController controller, final Map<String, Object> params) {
        this.commandType = commandType;
        this.requestId = requestId;
        this.controller = controller;
        this.params = params;

        result = new JsonObject();
    }

    @Override
    public final VisuAction getCommandType() {
        return commandType;
    }

    protected final UUID getRequestId() {
        return requestId;
    }

    protected final ProjectController getController() {
        return controller;
    }

    private final Object getRawParam(final String key) {
        return params.get(key);
    }

    protected final String getStringParam(final String key) {
        final Object value = getRawParam(key);
        // instanceof is false for null, so a missing key and a value of another type both give
        // null; for example 42 stored under the key yields null, not "42".
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    protected final Integer getIntegerParam(final String key) {
        final Object value = getRawParam(key);
        // Only a boxed Integer passes; a Long or Double under the key, even 5.0, yields null.
        if (value instanceof Integer) {
            return (Integer) value;
        }
        return null;
    }

    protected final Boolean getBooleanParam(final String key) {
        final Object value = getRawParam(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null;
    }

    protected final UUID getUuidParam(final String key) {
        // A malformed string such as "abc" makes UUID.fromString throw; the exception is reported
        // and the method falls through to null.
        if (getStringParam(key) != null) {
            try {
                return UUID.fromString(getStringParam(key));
            } catch (final IllegalArgumentException e) {
                ExceptionReporter.reportException(e);
            }
        }
        return null;
    }

    protected final Collection<UUID> getUuidCollectionParam(final String key) {
        if (params.containsKey(key)) {
            final Object value = getRawParam(key);
            // Only the container type is checked, not its elements, so callers rely on the map
            // already holding UUID elements.
            if (value instanceof Collection) {
                return (Collection<UUID>) value;
            }
        }

        return null;
    }

    protected final JsonObject getJsonObjectParam(final String key) {
        if (params.containsKey(key)) {
            final Object value = getRawParam(key);
            if (value instanceof JsonObject) {
                return (JsonObject) value;
            }
        }

        return null;
    }

    protected final JsonArray getJsonArrayParam(final String key) {
        if (params.containsKey(key)) {
            final Object value = getRawParam(key);
            if (value instanceof JsonArray) {
                return (JsonArray) value;
            }
        }

        return null;
    }

    @Override
    public final JsonObject getPayload() {
        return result;
    }

    protected final void putData(final Object data, final ExclusionStrategy... strategies) {
        // A new Gson is built on each call with the NamedValue serializer and the given exclusion
        // strategies; adding under "data" again replaces the earlier value, and null data becomes
        // JSON null.
        result.add("data",
                new GsonBuilder()
                        .registerTypeAdapter(NamedValue.class, new ScalarPrimitiveSerializer())
                        .setExclusionStrategies(strategies)
                        .create()
                        .toJsonTree(data));
    }

    protected final void succeed() {
        // Success always means status 200, while fail and partial take whatever code the caller
        // passes, with no range check.
        status = 200;
        setResultType(Outcome.SUCCESS);
    }

    protected final void fail(final int status) {
        this.status = status;
        setResultType(Outcome.FAILURE);
    }

    protected final void partial(final int status) {
        this.status = status;
        setResultType(Outcome.PARTIAL);
    }

    @Override
    public final int getPriority() {
        return status;
    }

    /**
     * Returns the live map held by this command, not a copy, so changes through it are seen by the
     * param lookups above.
     */
    public final Map<String, Object> getParams() {
        return params;
    }

    @Override
    public final Outcome getCategory() {
        return resultType;
    }

    private void setResultType(final Outcome resultType) {
        this.resultType = resultType;
    }

}
