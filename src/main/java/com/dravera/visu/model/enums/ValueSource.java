package com.dravera.visu.model.enums;

/** Describes where a value comes from. */
public enum ValueSource {
  /** Holds an image and resolves to a local uri. */
  IMAGE,

  /** Value comes from a plc variable. */
  VARIABLE,

  /** Constant value. */
  CONSTANT,

  /** Relative navigation link directing to a visu-page inside the project. */
  NAVIGATION;

  /**
   * Navigation links point to pages and variable values to variables; images and constants report
   * NONE.
   */
  public Scope getScope() {
    switch (this) {
      case NAVIGATION:
        return Scope.PAGE;
      case VARIABLE:
        return Scope.VARIABLE;
      default:
        return Scope.NONE;
    }
  }

  public boolean isConstant() {
    return this.equals(CONSTANT);
  }
}
