/*
 * Gson exclusion strategy that drops one field during JSON conversion and skips no whole class.
 */
package com.dravera.visu.logic.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.dravera.visu.model.model.MasterProperty;

/**
 * Excludes the slavesAreDisabled property of {@link MasterProperty} from JSON conversion
 */
public final class SlavesAreDisabledExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        // Uses == on the declaring class, so a same-named field declared in a subclass still gets
        // converted.
        return (f.getDeclaringClass() == MasterProperty.class && f.getName().equals("slavesAreDisabled"));
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }
}
