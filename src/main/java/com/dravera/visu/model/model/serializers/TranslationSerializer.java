/*
 * Serializes a TranslationNode tree for Gson into nested JSON. A node with a value becomes a plain
 * string. A node without a value becomes an object keyed by child names. Each child is serialized
 * by a fresh Gson that has this serializer registered.
 */
package com.dravera.visu.model.model.serializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dravera.visu.model.translations.TranslationNode;

import java.lang.reflect.Type;

public final class TranslationSerializer implements JsonSerializer<TranslationNode> {

	@Override
	public JsonElement serialize(TranslationNode source, Type typeOfSrc, JsonSerializationContext context) {
		return serializeTranslation(source, typeOfSrc, context);
	}

	public JsonElement serializeTranslation(TranslationNode translation, Type typeOfSrc, JsonSerializationContext context) {
		// A node that has a value is written as that string alone, and its children are not
		// output.
		if (translation.getValue() != null) {
			return new JsonPrimitive(translation.getValue());
		} else {
			JsonObject translationObject = new JsonObject();
			// A node with neither a value nor children becomes {}.
			if (!translation.getNodes().isEmpty()) {
				for (TranslationNode subTranslation : translation.getNodes()) {
					Gson gson = new GsonBuilder().registerTypeAdapter(TranslationNode.class, new TranslationSerializer()).create();
					JsonElement je = gson.toJsonTree(subTranslation);
					// For example, a child "title" with value "Hi" gives {"title":"Hi"}. If two
					// children share a name, the later one replaces the earlier.
					translationObject.add(subTranslation.getName(), je);
				}
			}
			return translationObject;
		}
	}
}
