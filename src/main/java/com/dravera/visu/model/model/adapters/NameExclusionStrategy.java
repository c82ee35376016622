package com.dravera.visu.model.model.adapters;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

/**
 * Exclude all fields with names that are contained in the fieldExclusions Collection
 * and all classes that are contained in the classExclusions Collection.
 */
final class NameExclusionStrategy implements ExclusionStrategy {

   final List fieldExclusions;
   final List classExclusions;


   NameExclusionStrategy(List fieldExclusions, List classExclusions) {
      this.fieldExclusions = fieldExclusions;
      this.classExclusions = classExclusions;
   }


   public boolean shouldSkipField(FieldAttributes f) {

      // A null list turns off field exclusion. An empty list does the same, since contains() is
      // then always false.
      if (this.fieldExclusions == null) {
         return false;
      }
      return (this.fieldExclusions.contains(f.getName()));
   }

   public boolean shouldSkipClass(Class<?> clazz) {
      if (this.classExclusions == null) {
         return false;
      }
      // Only an exact class match is used. Superclasses and interfaces are not checked.
      return (classExclusions.contains(clazz));
   }

}
