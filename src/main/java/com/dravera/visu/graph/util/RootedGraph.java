package com.dravera.visu.graph.util;

import edu.uci.ics.jung.graph.DirectedGraph;

/**
 * Directed graph with a root vertex as entry point for traversal.
 */
public interface RootedGraph<V, E> extends DirectedGraph<V, E> {

    /**
     * @return the root node
     */
    public V getRootNode();

    /**
     * Set the root node
     * 
     * @param pRoot
     *            the root node
     */
    public void setRootNode(V pRoot);
}
