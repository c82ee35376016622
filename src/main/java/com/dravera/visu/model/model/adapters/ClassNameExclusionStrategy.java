package com.dravera.visu.model.model.adapters;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.List;

/**
 * Exclude all fields that are contained in the fieldExclusions Collection or
 * that are contained in the classExclusions Collection it skips the right
 * classes or fields during serialization
 */
final class ClassNameExclusionStrategy implements ExclusionStrategy {

   /**
    * A null list for either field disables that kind of exclusion.
    */
   final List fieldExclusions;
   final List classExclusions;


   ClassNameExclusionStrategy(List fieldExclusions, List classExclusions) {
      this.fieldExclusions = fieldExclusions;
      this.classExclusions = classExclusions;
   }


   public boolean shouldSkipField(FieldAttributes f) {
      if (this.fieldExclusions == null) {
         return false;
      }
      // The field name is compared with no regard to the declaring class. For example, "id" skips
      // the id in every model type.
      return (this.fieldExclusions.contains(f.getName()));
   }

   public boolean shouldSkipClass(Class<?> clazz) {
      if (this.classExclusions == null) {
         return false;
      }
      // This uses exact Class equality, so a subtype has to be listed on its own.
      return (this.classExclusions.contains(clazz));
   }

}
