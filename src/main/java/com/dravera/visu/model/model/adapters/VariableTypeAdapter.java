/*
 * Writes a DatasetField as one flat JSON object whose "fqn" comes from the NodePaths engine given
 * at construction. write first looks up the node path for the field's fqn, turns it into a string,
 * then writes it with the field's type, length, index, name and id; read returns null.
 */
package com.dravera.visu.model.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.model.model.DatasetField;

import java.io.IOException;
import java.util.Stack;

/**
 * Custom GSON serializer for DatasetField.
 */
public final class VariableTypeAdapter extends TypeAdapter<DatasetField> {

   /**
    * Shared by every write call and set only by the constructor.
    */
   private NodePaths graphSearchEngine;

   /**
    * Creates an instance that uses the given graphSearchEngine to produce
    * paths to variables for Json.
    *
    * @param graphSearchEngine
    *           the engine to use
    */
   public VariableTypeAdapter(NodePaths graphSearchEngine) {
      this.graphSearchEngine = graphSearchEngine;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void write(final JsonWriter writer, final DatasetField variable) throws IOException {
      final Stack path = this.graphSearchEngine.findPath(variable.getFqn());
      final String fqn;
      if (path == null) {
         // When findPath gives null, the JSON holds the four-character string "null", not a JSON
         // null, so readers must test for that text.
         fqn = "null";
      } else {
         fqn = NodePaths.toPathString(path, false);
      }

      writer.beginObject();
      // The path string comes first, ahead of the field's own data.
      writer.name("fqn").value(fqn);
      writer.name("fieldType").value(variable.getFieldType().toString());
      writer.name("length").value(variable.getLength());
      writer.name("index").value(variable.getIndex());
      writer.name("type").value(variable.getType().toString());
      writer.name("name").value(variable.getName());
      writer.name("uuid").value(variable.getId().toString());
      writer.endObject();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DatasetField read(JsonReader variable) throws IOException {
      // Deserialization is not supported.
      return null;
   }
}
