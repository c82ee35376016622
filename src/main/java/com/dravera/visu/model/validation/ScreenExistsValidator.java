/*
 * Warns when a property whose value comes from navigation names a screen that the project cannot
 * find by that name. Other item kinds, other value sources and empty values are all treated as
 * valid.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;

/**
 * Check if the screen navigated to exists or not
 */
public final class ScreenExistsValidator extends Validator {
  @Override
  public Severity getSeverity() {
    return Severity.WARNING;
  }

  @Override
  public String getKey() {
    return "screenDoesNotExist";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {
    if (modelItem instanceof ValueProperty) {
      final ValueProperty valueProperty = (ValueProperty) modelItem;
      // An empty navigation target is allowed and is never looked up.
      if (valueProperty.getValueType().equals(ValueSource.NAVIGATION) && !valueProperty.getValue().isEmpty()) {
        // The item is cast to VisuNode so the owning project can be reached from it.
        return VisuUtils.toProject((VisuNode) modelItem).getScreenByName(valueProperty.getValue()) != null;
      }
    }
    return true;
  }
}
