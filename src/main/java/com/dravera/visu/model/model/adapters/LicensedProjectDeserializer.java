package com.dravera.visu.model.model.adapters;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.model.model.licensing.LicensedProject;

import java.lang.reflect.Type;

/**
 * {@link LicensedProject} deserializer.
 */
public class LicensedProjectDeserializer implements JsonDeserializer<LicensedProject> {

   /**
    * Deserialize a LicensedProject from a JSON element.
    *
    * @param json
    *           the JSON element
    * @param typeOfT
    *           The type of the Object to deserialize to
    * @param context
    *           context for the deserialization
    * @return the deserialized LicensedProject
    * @throws JsonParseException
    *            thrown on error in parsing
    */
   public LicensedProject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {

      // A plain Gson fills in the ledger and the other fields by reflection. Using the context
      // here would call this deserializer again.
      LicensedProject licensedProject = new GsonBuilder().create().fromJson(json, LicensedProject.class);
      try {
         // The UUID and creation date are read a second time through JsonAccessor, so a missing
         // key makes the parse fail instead of leaving null or 0.
         licensedProject.populateFromJson((JsonObject)json);
      } catch (ChainedException e) {
         throw new JsonParseException(e);
      }
      return licensedProject;
   }
}
