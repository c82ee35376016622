package com.dravera.visu.model.translations;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One translation entry which has a name (always) and value (optional) field.
 * Just a class storing a name and value and holding a collection of further TranslationNodes underneath.
 */
public final class TranslationNode {
    /**
     * Children are keyed by name, so adding a second child with the same name replaces the first
     * one.
     */
    private final String name;
    private final String value;
    private final Map<String, TranslationNode> nodes = new HashMap<>();

    public TranslationNode(String name) {
        // A node built with only a name has a null value; this is the usual case for nodes that
        // only group other nodes.
        this(name, null);
    }

    public TranslationNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Collection<TranslationNode> getNodes() {
        // A read-only view that still reflects nodes added later.
        return Collections.unmodifiableCollection(nodes.values());
    }

    public void addNode(TranslationNode node) {
        nodes.put(node.getName(), node);
    }

    public TranslationNode getNode(String name) {
        return nodes.get(name);
    }
}
