package com.dravera.visu.common.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Utility class with static methods to help parsing Gson JsonObjects.
 *
 */
public final class JsonAccessor {

    /**
     * Private constructor.
     */
    private JsonAccessor() {
    }

    /**
     * Retrieves an element from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     */
    public static JsonElement getElement(final JsonObject json, final String key) throws FieldNotFoundException {
        // Presence is checked with has() so that a key holding JSON null is reported as found and
        // is returned as JsonNull rather than Java null.
        if (!json.has(key)) {
            throw new FieldNotFoundException(key);
        }
        return json.get(key);
    }

    /**
     * Retrieves an string from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link String}.
     */
    public static String getString(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        // An explicit JSON null maps to a Java null string, so callers of getString must handle
        // null even though the key exists.
        if (getElement(json, key).isJsonNull()) {
            return null;
        }
        // Reached only for non-null values, so a nested object or array fails here as "not a json
        // primitive" before the string check runs.
        JsonPrimitive primitive = getPrimitive(json, key);
        if (!primitive.isString()) {
            throw new ChainedException("Json element is not a string. " + primitive.toString());
        }
        return primitive.getAsString();
    }

    /**
     * Retrieves an integer from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link Integer}.
     */
    public static int getInt(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        JsonPrimitive primitive = getPrimitive(json, key);
        if (!primitive.isNumber()) {
            throw new ChainedException("Json element is not a number. " + primitive.toString());
        }
        // getAsInt narrows the parsed number, so a fractional value such as 3.7 yields 3 and a
        // value beyond the int range is not rejected here.
        return primitive.getAsInt();
    }

    /**
     * Retrieves a long from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link Long}.
     */
    public static long getLong(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        JsonPrimitive primitive = getPrimitive(json, key);
        if (!primitive.isNumber()) {
            throw new ChainedException("Json element is not a number. " + primitive.toString());
        }
        // Same narrowing applies: a fractional value such as 2.9 yields 2 with no error.
        return primitive.getAsLong();
    }

    /**
     * Retrieves a boolean from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link Boolean}.
     */
    public static boolean getBoolean(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        JsonPrimitive primitive = getPrimitive(json, key);
        // Only real JSON booleans pass; the string "true" is rejected rather than parsed.
        if (!primitive.isBoolean()) {
            throw new ChainedException("Json element is not a boolean. " + primitive.toString());
        }
        return primitive.getAsBoolean();
    }

    /**
     * Retrieves an uuid from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link UUID}.
     */
    public static UUID getUuid(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        try {
            // If the field holds JSON null, getString returns null and UUID.fromString fails with
            // a NullPointerException, which this catch does not turn into a ChainedException.
            return UUID.fromString(getString(json, key));
        } catch (IllegalArgumentException e) {
            // The message carries the whole enclosing object, not just the field, so the offending
            // key can be seen in context.
            throw new ChainedException("Json element is not a UUID object. " + json.toString());
        }
    }

    /**
     * Retrieves an uuid from the json primitive.
     *
     * @throws ChainedException
     *             if the json element is not a {@link UUID}.
     */
    public static UUID asUuid(final JsonElement json) throws ChainedException {
        try {
            return UUID.fromString(asString(json));
        } catch (IllegalArgumentException e) {
            throw new ChainedException("Json element is not a UUID object. " + json.toString());
        }
    }

    /**
     * Retrieves an enum constant from the json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a String in the enum range.
     */
    public static <T extends Enum<T>> T getEnum(final JsonObject json, final String key, final Class<T> enumType) throws FieldNotFoundException, ChainedException {
        try {
            // Names are upper-cased before lookup, so "red" and "Red" both match a constant RED; a
            // JSON null value fails with a NullPointerException instead of a ChainedException.
            return Enum.valueOf(enumType, getString(json, key).toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new ChainedException("Json element is not an enum object. " + json.toString());
        }
    }

    /**
     * Retrieves a Json object from another Json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link JsonObject}.
     */
    public static JsonObject getObject(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        // A missing key throws FieldNotFoundException, while a JSON null value fails in asObject
        // as "not a json object".
        return asObject(getElement(json, key));
    }

    /**
     * Retrieves a Json primitive from another Json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link JsonPrimitive}.
     */
    private static JsonPrimitive getPrimitive(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        JsonElement element = getElement(json, key);
        if (!element.isJsonPrimitive()) {
            throw new ChainedException("Json element is not a json primitive. " + element.toString());
        }
        return element.getAsJsonPrimitive();
    }

    /**
     * Retrieves a Json array from another Json object.
     *
     * @throws FieldNotFoundException
     *             if the element wasn't found in the json object.
     * @throws ChainedException
     *             if the element is not a {@link JsonArray}.
     */
    public static JsonArray getArray(final JsonObject json, final String key) throws FieldNotFoundException, ChainedException {
        return asArray(getElement(json, key));
    }

    /**
     * Tries to cast the Json element to a JsonArray.
     *
     * @throws ChainedException
     *             if the element is not a {@link JsonArray}.
     */
    public static JsonArray asArray(final JsonElement json) throws ChainedException {
        // JsonNull is rejected here as well, so an optional array has to be checked for null by
        // the caller.
        if (!json.isJsonArray()) {
            throw new ChainedException("Json element is not a json array. " + json.toString());
        }
        return json.getAsJsonArray();
    }

    /**
     * Returns the set of entries from the field in the given Json object.
     *
     * @throws ChainedException
     *             if the element is not a {@link JsonObject}.
     * @throws FieldNotFoundException
     *             if the field is not present in the object.
     */
    public static Set<Map.Entry<String, JsonElement>> getEntries(final JsonObject json, final String field) throws FieldNotFoundException, ChainedException {
        // The returned entry set is a live view of the nested object, so changes through it alter
        // the source json.
        return asObject(getElement(json, field)).entrySet();
    }

    /**
     * Tries to cast the Json element to a JsonObject.
     *
     * @throws ChainedException
     *             if the element is not a {@link JsonObject}.
     */
    public static JsonObject asObject(final JsonElement json) throws ChainedException {
        if (!json.isJsonObject()) {
            throw new ChainedException("Json element is not a json object. " + json.toString());
        }
        return json.getAsJsonObject();
    }

    /**
     * Retrieves a string from another Json element.
     *
     * @throws ChainedException
     *             if the element is not a {@link String}.
     */
    public static String asString(final JsonElement json) throws ChainedException {
        // A JsonNull is rejected here, unlike getString, which returns null for it.
        if (!json.isJsonPrimitive()) {
            throw new ChainedException("Json element is not a json primitive. " + json.toString());
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (!primitive.isString()) {
            throw new ChainedException("Json element is not a string. " + json.toString());
        }
        return primitive.getAsString();
    }

}
