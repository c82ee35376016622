package com.dravera.visu.model.model.adapters;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

/**
 * Exclude all fields that are contained in the fieldExclusions Collection or
 * that are contained in the classExclusions Collection.
 */
final class FieldClassExclusionStrategy implements ExclusionStrategy {

   /**
    * Raw lists are matched with contains(), so field entries must be Strings and class entries
    * must be Class objects. A null list excludes nothing.
    */
   final List fieldExclusions;
   final List classExclusions;


   FieldClassExclusionStrategy(List fieldExclusions, List classExclusions) {
      this.fieldExclusions = fieldExclusions;
      this.classExclusions = classExclusions;
   }


   public boolean shouldSkipField(FieldAttributes f) {

      if (this.fieldExclusions == null) {
         return false;
      }
      // Matching is by the simple field name alone, so a listed name is skipped in every class
      // that declares it.
      return (this.fieldExclusions.contains(f.getName()));
   }

   public boolean shouldSkipClass(Class<?> clazz) {
      if (classExclusions == null) {
         return false;
      }
      // Only an exact Class match counts, so subclasses of a listed class are still serialized.
      return (classExclusions.contains(clazz));
   }

}
