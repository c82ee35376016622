package com.dravera.visu.logic.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.dravera.visu.model.model.ImageElement;
import com.dravera.visu.model.model.Project;

/**
 * Excludes all fields declared in {@link Project} and the {@link ImageElement} class from JSON conversion
 */
public final class TypeExclusionStrategy implements ExclusionStrategy {
    @Override
    public boolean shouldSkipField(final FieldAttributes f) {
        return (f.getDeclaringClass() == Project.class);
    }

    @Override
    public boolean shouldSkipClass(final Class<?> clazz) {
        return clazz.equals(ImageElement.class);
    }
}
