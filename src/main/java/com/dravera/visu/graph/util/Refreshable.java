/*
 * Single-method callback for objects that can be asked to refresh.
 */
package com.dravera.visu.graph.util;

public interface Refreshable {

    void refresh();
}
