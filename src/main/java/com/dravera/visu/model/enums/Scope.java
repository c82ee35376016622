package com.dravera.visu.model.enums;

/**
 * Scope an entity or value belongs to, used to narrow which targets apply.
 */
public enum Scope {
  /** Assume all possible scopes. */
  NONE,

  /** Entity associated with a variable. */
  VARIABLE,
  /** Entity associated with a template. */
  TEMPLATE,
  /** Link to a page. */
  PAGE;
}
