package com.dravera.visu.logic.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.dravera.visu.model.model.SchemaListProperty;

/**
 * Excludes the schema field of sync prop model collections from JSON conversion
 */
public final class SchemaExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        return (f.getDeclaringClass() == SchemaListProperty.class && f.getName().equals("schema"));
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }
}
