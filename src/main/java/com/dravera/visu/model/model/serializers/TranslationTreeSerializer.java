/*
 * Serializes a TranslationNode tree for Gson, always as a JSON object. The node's value goes under
 * a "value" key, and each child is serialized recursively under its name.
 */
package com.dravera.visu.model.model.serializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dravera.visu.model.translations.TranslationNode;

import java.lang.reflect.Type;

public final class TranslationTreeSerializer implements JsonSerializer<TranslationNode> {

	/**
	 * Key under which a node's own value is stored.
	 */
	public static final String VALUE_PROPERTY = "value";

	@Override
	public JsonElement serialize(TranslationNode source, Type typeOfSrc, JsonSerializationContext context) {
		return serializeTranslation(source, typeOfSrc, context);
	}

	public JsonElement serializeTranslation(TranslationNode translation, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject translationObject = new JsonObject();
		// A node without a value gets no "value" entry, and a node with no value and no children
		// becomes {}.
		if (translation.getValue() != null) {
			translationObject.addProperty(VALUE_PROPERTY, translation.getValue());
		}
		if (!translation.getNodes().isEmpty()) {
			for (TranslationNode subTranslation : translation.getNodes()) {
				// A child named "value" is added after the node's value, so it replaces that
				// entry.
				Gson gson = new GsonBuilder().registerTypeAdapter(TranslationNode.class, new TranslationTreeSerializer()).create();
				JsonElement je = gson.toJsonTree(subTranslation);
				translationObject.add(subTranslation.getName(), je);
			}
		}
		return translationObject;
	}
}
