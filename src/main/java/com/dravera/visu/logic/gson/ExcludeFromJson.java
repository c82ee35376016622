package com.dravera.visu.logic.gson;

/**
 * An annotation used to mark a property as one that must be excluded from automatic
 * serialization/deserialization
 */
public @interface ExcludeFromJson {
}
