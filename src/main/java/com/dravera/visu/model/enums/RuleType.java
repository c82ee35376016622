package com.dravera.visu.model.enums;

import com.dravera.visu.model.validation.ExpressionValidator;

import java.util.List;

/**
 * The validation rules a tile definition may name for a property. Each rule needs at least the
 * number of parameters that its validator reads; an expression script is checked as a whole.
 */
public enum RuleType {
  COMPATIBLE_DATA_TYPE(1),
  COMPATIBLE_BLOCK_DATA_TYPE(1),
  VARIABLE_IS_WRITABLE(0),
  VARIABLE_EXISTS(0),
  NOT_EQUALS(1),
  LESS_THAN_DIFFERENCE(2),
  GREATER_THAN_FRACTION_OF_DIFFERENCE(3),
  SCREEN_EXISTS(0),
  BETWEEN_VALUES_OF(2),
  NOT_CONSTANT_WHEN_INPUT(1),
  ONE_OF_GROUP_MANDATORY(1),
  EXPR_SCRIPT(3),
  DEVICE_EXISTS(0),
  IMAGE_EXISTS(0),
  MANDATORY(0),
  MANDATORY_IF_VARIABLE(0),
  NO_OVERLAPPING_RANGES(2);

  private final int minimumParameters;

  RuleType(int minimumParameters) {
    this.minimumParameters = minimumParameters;
  }

  /**
   * @return true when the parameters are enough for this rule's validator
   */
  public boolean isValid(List<String> parameters) {
    if (this == EXPR_SCRIPT) {
      return ExpressionValidator.isValidDefinition(parameters);
    }
    return parameters.size() >= minimumParameters;
  }
}
