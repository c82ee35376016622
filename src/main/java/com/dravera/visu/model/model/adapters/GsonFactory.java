package com.dravera.visu.model.model.adapters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.logic.gson.SlavesAreDisabledExclusionStrategy;
import com.dravera.visu.model.model.DatasetField;
import com.dravera.visu.model.model.NamedValue;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.SystemVariable;
import com.dravera.visu.model.model.TemplateMargins;
import com.dravera.visu.model.model.Variable;
import com.dravera.visu.model.model.VariableContainer;
import com.dravera.visu.model.model.serializers.ScalarPrimitiveSerializer;

import java.util.List;

/**
 * Helper to create Gson instances.
 */
public final class GsonFactory {

   private GsonFactory() {
      // prevent instantiation.
   }

   /**
    * Creates a Gson instance and configures it.
    *
    * @param fieldExclusions
    *           a list of field names that should be ignored during serialization or null
    * @param classExclusions
    *           a list of classes that should be ignored during serialization or null
    * @param prettFormat
    *           if set to {@code true} the output will be pretty formatted
    * @return a configured GSON instance
    */
   public static Gson createGson(List<String> fieldExclusions, List<Class<?>> classExclusions,
      boolean prettFormat) {

      // Every call builds a new builder, so instances never share adapters or exclusion lists.
      GsonBuilder builder = new GsonBuilder();

      // The exclusions apply to serialization only. Deserialization with this Gson ignores them.
      builder.addSerializationExclusionStrategy(new FieldClassExclusionStrategy(fieldExclusions, classExclusions));
      // Page and TemplateMargins are always written in short form here, which stops the full
      // screen contents from being nested inside the output.
      builder.registerTypeAdapter(Page.class, new ModelTypeAdapter());
      builder.registerTypeAdapter(TemplateMargins.class, new ModelTypeAdapter());
      // Containers are written only as type, path and name. Read support is not available, so this
      // Gson cannot turn that JSON back into objects.
      builder.registerTypeAdapter(VariableContainer.class, new ReferenceTypeAdapter());
      builder.registerTypeAdapter(NamedValue.class, new ScalarPrimitiveSerializer());
      if (prettFormat) {
         builder.setPrettyPrinting();
      }

      return builder.create();
   }

   /**
    * Creates a Gson instance without the model type adapters.
    *
    * @param fieldExclusions
    *           a list of field names that should be ignored during serialization or null
    * @param classExclusions
    *           a list of classes that should be ignored during serialization or null
    * @return a Gson instance
    */
   public static Gson createBasicGson(List<String> fieldExclusions, List<Class<?>> classExclusions) {

      GsonBuilder builder = new GsonBuilder();

      // This uses no model adapters, so screens and containers are written field by field. The
      // slave exclusion runs together with the name list.
      builder.addSerializationExclusionStrategy(new NameExclusionStrategy(fieldExclusions, classExclusions));
      builder.addSerializationExclusionStrategy(new SlavesAreDisabledExclusionStrategy());
      builder.registerTypeAdapter(NamedValue.class, new ScalarPrimitiveSerializer());
      return builder.create();
   }

   /**
    * Creates a Gson instance that supports custom Json output for the graph model.
    *
    * @param fieldExclusions
    *           a list of field names that should be ignored during serialization or null
    * @param classExclusions
    *           a list of classes that should be ignored during serialization or null
    * @param graphSearchEngine
    *           search engine that provides a Json reference to a mapped variable
    * @param debug
    *           if set to true screens and variable containers are serialized in a short form
    * @return a Gson instance with additional serializers for the graph model.
    */
   public static Gson createGraphGson(List<String> fieldExclusions, List<Class<?>> classExclusions,
      NodePaths graphSearchEngine, boolean debug) {

      GsonBuilder builder = new GsonBuilder();

      // The variable adapters below need graphSearchEngine to be non-null. Each one looks up a
      // path for every element it writes.
      builder.addSerializationExclusionStrategy(new ClassNameExclusionStrategy(fieldExclusions, classExclusions));
      builder.registerTypeAdapter(Variable.class, new DataElementTypeAdapter(graphSearchEngine));
      builder.registerTypeAdapter(SystemVariable.class, new DataElementTypeAdapter(graphSearchEngine));
      builder.registerTypeAdapter(DatasetField.class, new VariableTypeAdapter(graphSearchEngine));
      builder.registerTypeAdapter(NamedValue.class, new ScalarPrimitiveSerializer());
      // Without debug, screens and containers are written in full. With debug they collapse to
      // type, path and name.
      if (debug) {
         builder.registerTypeAdapter(Page.class, new ModelTypeAdapter());
         builder.registerTypeAdapter(TemplateMargins.class, new ModelTypeAdapter());
         builder.registerTypeAdapter(VariableContainer.class, new ReferenceTypeAdapter());
      }
      return builder.create();
   }
}
