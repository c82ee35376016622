/*
 * Reports an error when the checked property and a named sibling property are both constants that
 * parse to the same integer. When they are equal, the shared value is recorded as a translation
 * parameter for the message. Non-constant sources, a missing sibling and non-integer text are all
 * treated as valid.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;

/**
 * Validate that the value of the current property is not equal to the value of the given property
 */
public final class ValueEqualToValidator extends Validator {
  /**
   * Translation parameter key that the validation message uses for the duplicated value.
   */
  private static final String PROPERTY_VALUE = "propertyValue";
  private final String propertyName;

  public ValueEqualToValidator(final String propertyName) {
    this.propertyName = propertyName;
  }

  @Override
  public Severity getSeverity() {
    return Severity.ERROR;
  }

  @Override
  public String getKey() {
    return "valueIsEqualto";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {
    if (!(modelItem instanceof ValueProperty)) {
      return true;
    }
    final ValueProperty currentProperty = (ValueProperty) modelItem;

    if (!currentProperty.getValueType().equals(ValueSource.CONSTANT)) {
      return true;
    }

    // The sibling is looked up in the container that castModel returns for the VisuContainer type.
    VisuContainer visuContainer = VisuUtils.castModel(modelItem, VisuContainer.class);

    if (visuContainer == null) {
      return true;
    }

    final IndexedModelItem propertyByName = visuContainer.getElementByName(propertyName);
    if (!(propertyByName instanceof ValueProperty)) {
      return true;
    }
    final ValueProperty otherProperty = (ValueProperty) propertyByName;
    // Both sides must be constants, so comparing against a variable source is skipped.
    if (!otherProperty.getValueType().equals(ValueSource.CONSTANT)) {
      return true;
    }
    try {
      // The comparison is numeric, so "3" and "03" are equal and invalid, while " 3" throws and
      // falls through to the catch.
      final boolean isValid = Integer.valueOf(currentProperty.getValue()).intValue() != Integer.valueOf(otherProperty.getValue()).intValue();
      if (!isValid) {
        // setTranslationParameter raises the update flag only when the stored value changes, and a
        // later valid result leaves the old parameter in place.
        setTranslationParameter(PROPERTY_VALUE, currentProperty.getValue());
      }
      return isValid;
    } catch (final NumberFormatException e) {
      // Text that is not an integer cannot be compared and so counts as valid.
      return true;
    }
  }
}
