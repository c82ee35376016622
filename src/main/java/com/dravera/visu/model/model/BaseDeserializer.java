package com.dravera.visu.model.model;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.Map;

/**
 * The base class for Gson deserializers that accept only a fixed set of JSON fields.
 */
public abstract class BaseDeserializer<T> implements JsonDeserializer<T> {

    /**
     * Utility method to check whether the input element is exactly the minimal
     * allowed input.
     *
     * @param json
     *            the json element
     * @param allowedFields
     *            the allowed fields
     * @param requiredFields
     *            the required fields
     * @throws JsonParseException
     *             if an invalid field is found or a required field is missing
     */
    protected static void validateFields(final JsonObject json, final List<String> allowedFields, final List<String> requiredFields)
            throws JsonParseException {

        // check for invalid fields
        for (final Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Any unknown key rejects the whole object. An empty allowed list therefore rejects
            // every non-empty object.
            if (!allowedFields.contains(entry.getKey())) {
                throw new JsonParseException(String.format("Invalid field '%s' in element: %s", entry.getKey(), json.toString()));
            }
        }

        // check for required fields
        for (final String requiredElement : requiredFields) {
            // A required field has to be present, but a JSON null counts as present.
            if (!json.has(requiredElement)) {
                throw new JsonParseException(String.format("Missing field '%s' in element: %s", requiredElement, json.toString()));
            }
        }
    }
}
