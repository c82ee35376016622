package com.dravera.visu.model.enums;

import com.dravera.visu.common.exceptions.EResourceMappingException;
import com.dravera.visu.logic.enums.ResourceType;

/**
 * Kinds of objects in a visualization project.
 */
public enum VisuObjectType {
  /**
   * Scada-Project.
   */
  PROJECT,
  /**
   * Scada-License.
   */
  LICENSE,

  /**
   * Scada-Image.
   */
  IMAGE,
  /**
   * A translated text used in the language specified by the {@link #LANGUAGE} object.
   */
  LANGUAGE,
  /**
   * A tablet or PC screen.
   */
  DISPLAY,
  /**
   * Template that can be included in a screen.
   */
  TEMPLATE,
  /**
   * Scada-Screen.
   */
  SCREEN,
  /**
   * Base screen element.
   */
  TILE,

  /**
   * Holds static data.
   */
  DATASET,
  /**
   * A field of a {@link #DATASET}.
   */
  DATASET_FIELD,

  /**
   * A simple property field associated to a tile.
   */
  SIMPLE_PROPERTY,
  /**
   * A list property field associated to a tile.
   */
  LIST_PROPERTY,
  /**
   * A master property field associated to a tile.
   */
  MASTER_PROPERTY,

  /**
   * Simple variable used for binding.
   */
  VISU_VARIABLE,
  /**
   * System Variable with fixed name used for binding.
   */
  SYSTEM_VARIABLE,

  /**
   * Represents a user.
   */
  USER,

  /**
   * A category or group of variables.
   */
  VISU_VARIABLE_CONTAINER,
  ;

  /**
   * Maps object kinds to the logic resource category; all three property kinds share PROPERTIES.
   */
  public static ResourceType toLogicCategory(VisuObjectType forType)
      throws EResourceMappingException {
    switch (forType) {
      // Resources.
      case PROJECT:
        return ResourceType.PROJECTS;
      case DISPLAY:
        return ResourceType.DISPLAYS;
      case TEMPLATE:
        return ResourceType.TEMPLATES;
      case SCREEN:
        return ResourceType.SCREENS;
      case TILE:
        return ResourceType.TILES;
      case SIMPLE_PROPERTY:
      case LIST_PROPERTY:
      case MASTER_PROPERTY:
        return ResourceType.PROPERTIES;

      case VISU_VARIABLE:
        return ResourceType.VARIABLES;
      case SYSTEM_VARIABLE:
        return ResourceType.SYSTEMVARIABLES;

      case IMAGE:
        return ResourceType.IMAGES;
      case LANGUAGE:
        return ResourceType.LANGUAGES;
      case USER:
        return ResourceType.USERS;
      case LICENSE:
        return ResourceType.LICENSES;

      // Everything else isn't supported.
      default:
        throw new EResourceMappingException(forType);
    }
  }

  /**
   * Only templates, variables and screens have their own scope; all others report NONE.
   */
  public Scope getScope() {
    switch (this) {
      case TEMPLATE:
        return Scope.TEMPLATE;
      case VISU_VARIABLE:
        return Scope.VARIABLE;
      case SCREEN:
        return Scope.PAGE;
      default:
        return Scope.NONE;
    }
  }
}
