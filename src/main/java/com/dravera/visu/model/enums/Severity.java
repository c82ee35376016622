package com.dravera.visu.model.enums;

/** Orders of severity of objects that are affected by problems. */
public enum Severity {
  /** No problem but just an informative note. */
  INFO,
  /** Problem affecting/changing rest of the objects. */
  WARNING,
  /** Problem breaking project. */
  ERROR,
}
