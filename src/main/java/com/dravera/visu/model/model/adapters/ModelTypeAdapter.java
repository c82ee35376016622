/*
 * Writes a screen model as a short JSON object of its type, label and name instead of its full
 * field tree, and GsonFactory registers it for Page and TemplateMargins. Reading is not supported,
 * so read returns null.
 */
package com.dravera.visu.model.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dravera.visu.model.model.AbstractScreen;

import java.io.IOException;

/**
 * Custom GSON serializer for subclasses of AbstractScreen.
 */
public final class ModelTypeAdapter extends TypeAdapter<AbstractScreen> {

   /**
    * {@inheritDoc}
    */
   @Override
   public void write(JsonWriter writer, AbstractScreen model) throws IOException {
      writer.beginObject();
      writer.name("type").value(model.getType().toString());
      // The "path" key carries the model's label, not a computed node path.
      writer.name("path").value(model.getLabel());
      writer.name("name").value(model.getName());
      writer.endObject();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AbstractScreen read(JsonReader screen) throws IOException {
      // Deserialization is not supported.
      return null;
   }


}
