/*
 * Immutable pair of a resource and its value; both fields are final and set only in the
 * constructor.
 */
package com.dravera.visu.model.translations;

public final class TranslationEntry {
    private final String resource;
    private final String value;

    public TranslationEntry(String resource, String value) {
        this.resource = resource;
        this.value = value;
    }

    public String getResource() {
        return resource;
    }

    public String getValue() {
        return value;
    }
}
