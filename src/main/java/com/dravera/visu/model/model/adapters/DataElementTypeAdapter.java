package com.dravera.visu.model.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.model.model.TypedElement;
import com.dravera.visu.model.model.Variable;

import java.io.IOException;
import java.util.Stack;

/**
 * Custom GSON serializer for typed data elements such as Variable and SystemVariable.
 */
public final class DataElementTypeAdapter extends TypeAdapter<TypedElement> {

   private NodePaths graphSearchEngine;

   /**
    * Creates an instance that uses the given graphSearchEngine to produce
    * paths to variables for Json.
    *
    * @param graphSearchEngine
    *           the engine to use
    */
   public DataElementTypeAdapter(NodePaths graphSearchEngine) {
      this.graphSearchEngine = graphSearchEngine;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void write(final JsonWriter writer, final TypedElement dataElement) throws IOException {
      // If no graph path is found, "fqn" is written as the string "null" and the element itself is
      // still written.
      final Stack path = this.graphSearchEngine.findPath(dataElement.getFqn());
      final String fqn;
      if (path == null) {
         fqn = "null";

      } else {
         fqn = NodePaths.toPathString(path, false);
      }

      writer.beginObject();
      // The key set here is different from VariableTypeAdapter, which writes fieldType, length and
      // index.
      writer.name("dataType").value(dataElement.getDataType().toString());
      writer.name("fqn").value(fqn);
      // The description may be null, and JsonWriter then writes a JSON null.
      writer.name("description").value(dataElement.getDescription());
      writer.name("type").value(dataElement.getType().toString());
      writer.name("name").value(dataElement.getName());
      writer.name("uuid").value(dataElement.getId().toString());
      writer.endObject();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Variable read(JsonReader variable) throws IOException {
      // Deserialization is not supported.
      return null;
   }
}
