/*
 * Gson exclusion strategy that drops a single field by its declaring class and name; whole types
 * are never skipped.
 */
package com.dravera.visu.logic.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.dravera.visu.model.model.IndexedModelItem;

/**
 * Excludes the validationDefinitions field of {@link IndexedModelItem} from JSON conversion
 */
public final class ValidationDefinitionsExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        // Both checks must match, so a same-named field declared in a subclass stays in the JSON.
        return (f.getDeclaringClass() == IndexedModelItem.class && f.getName().equals("validationDefinitions"));
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }
}
