package com.dravera.visu.model.enums;

/**
 * Describes how a raw string value is to be interpreted.
 */
public enum ValueType {
  /**
   * ISO 8601-Date time string.
   */
  TIMESTAMP,

  /**
   * A {@link Double#valueOf} compatible number string.
   */
  NUMBER,

  /**
   * A trimmed, lowercase string bool representation.
   */
  BOOLEAN,
  /**
   * Anything else.
   */
  STRING,
}
