package com.dravera.visu.model.model.adapters;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.model.model.licensing.LedgerEntry;

import java.lang.reflect.Type;

/**
 * {@link LedgerEntry} deserializer.
 */
public class LedgerEntryDeserializer implements JsonDeserializer<LedgerEntry> {

   /**
    * Deserialize a LedgerEntry from a JSON element.
    *
    * @param json
    *           the JSON element
    * @param typeOfT
    *           The type of the Object to deserialize to
    * @param context
    *           context for the deserialization
    * @return the deserialized LedgerEntry
    * @throws JsonParseException
    *            thrown on error in parsing
    */
   public LedgerEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {

      // A fresh default Gson is used instead of the context, so other registered adapters are not
      // applied and this deserializer is not called again in a loop.
      LedgerEntry entry = new GsonBuilder().create().fromJson(json, LedgerEntry.class);
      try {
         // The explicit key lookups overwrite the reflected values and check that every required
         // key is present. Input that is not a JSON object fails with a ClassCastException, not a
         // JsonParseException.
         entry.populateFromJson((JsonObject)json);
      } catch (ChainedException e) {
         // This wraps the exception so that Gson callers only need to handle JsonParseException.
         throw new JsonParseException(e);
      }
      return entry;
   }
}
