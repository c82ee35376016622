/*
 * Marks a material line as either a per-tile-type block or the screen count.
 */
package com.dravera.visu.model.model;

public enum ItemType {
    BLOCK, SCREEN
}
