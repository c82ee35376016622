/*
 * Serializes a NamedValue for Gson as a bare JSON primitive holding only its value. serialize
 * delegates to serializeScalar, which ignores the type and context arguments.
 */
package com.dravera.visu.model.model.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dravera.visu.model.model.NamedValue;

import java.lang.reflect.Type;

public final class ScalarPrimitiveSerializer implements JsonSerializer<NamedValue> {

	@Override
	public JsonElement serialize(NamedValue source, Type typeOfSrc, JsonSerializationContext context) {
		return serializeScalar(source, typeOfSrc, context);
	}

	public JsonElement serializeScalar(NamedValue scalar, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(scalar.getValue());
	}
}
