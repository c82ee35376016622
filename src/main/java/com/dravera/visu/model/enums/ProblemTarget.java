/*
 * Maps a visu object type, with its parent's type, to the category a problem report is filed
 * under. Types with no category throw instead.
 */
package com.dravera.visu.model.enums;

public enum ProblemTarget {
  PROJECT,
  SCREEN,
  TEMPLATE,
  TILE,
  TILE_PROPERTY,
  TILE_TEMPLATE_PROPERTY,
  VARIABLE,
  IMAGE,
  LANGUAGE,
  ;

  public static ProblemTarget forObject(VisuObjectType type, VisuObjectType parentType)
          throws IllegalArgumentException {
    // A null type throws NullPointerException before any case is tried.
    switch (type) {
      case PROJECT:
        return PROJECT;
      case SCREEN:
        return SCREEN;
      case TEMPLATE:
        return TEMPLATE;
      case TILE:
        return TILE;
      case SIMPLE_PROPERTY:
      case LIST_PROPERTY:
      case MASTER_PROPERTY:
        // The parent decides the category: TEMPLATE gives TILE_TEMPLATE_PROPERTY, and any other
        // parent, null included, gives TILE_PROPERTY.
        return parentType == VisuObjectType.TEMPLATE ? TILE_TEMPLATE_PROPERTY : TILE_PROPERTY;
      case VISU_VARIABLE:
      case SYSTEM_VARIABLE:
        return VARIABLE;
      case IMAGE:
        return IMAGE;
      case LANGUAGE:
        return LANGUAGE;
      // Reached by LICENSE, DISPLAY, DATASET, DATASET_FIELD, USER and VISU_VARIABLE_CONTAINER.
      default:
        throw new IllegalArgumentException("This object type cannot have a problem object attached.");
    }
  }
}
