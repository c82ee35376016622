/*
 * Writes a VariableContainer as a three-key reference (type, label, name), so the container's
 * contents are left out of the JSON. GsonFactory registers it always in createGson and only in
 * debug mode in createGraphGson; read returns null.
 */
package com.dravera.visu.model.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dravera.visu.model.model.VariableContainer;

import java.io.IOException;

/**
 * Custom GSON serializer for subclasses of VariableContainer.
 */
public final class ReferenceTypeAdapter extends TypeAdapter<VariableContainer> {

   /**
    * {@inheritDoc}
    */
   @Override
   public void write(JsonWriter nodeContainerWriter, VariableContainer nodeContainer) throws IOException {

      nodeContainerWriter.beginObject();
      nodeContainerWriter.name("type").value(nodeContainer.getType().toString());
      // As in ModelTypeAdapter, the key "path" holds the label, which keeps both reference shapes
      // alike for readers of the output.
      nodeContainerWriter.name("path").value(nodeContainer.getLabel());
      nodeContainerWriter.name("name").value(nodeContainer.getName());
      nodeContainerWriter.endObject();

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public VariableContainer read(JsonReader nodeContainer) throws IOException {
      // Deserialization is not supported.
      return null;
   }


}
