/*
 * Gson exclusion strategy that drops a single field during JSON conversion and never skips a whole
 * class.
 */
package com.dravera.visu.logic.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.dravera.visu.model.model.ModelItem;

/**
 * Excludes the children field of {@link ModelItem} from JSON conversion.
 */
public final class ChildrenExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        // The class check is exact, so a children field declared in a subclass of ModelItem is
        // still converted.
        return (f.getDeclaringClass() == ModelItem.class && f.getName().equals("children"));
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return false;
    }
}
