package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;

/**
 * Check if the referenced variable exists or not
 */
public final class VariableMissingValidator extends Validator {
  @Override
  public Severity getSeverity() {
    return Severity.ERROR;
  }

  @Override
  public String getKey() {
    return "variableMissing";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {
    if (modelItem instanceof ValueProperty) {
      final ValueProperty valueProperty = (ValueProperty) modelItem;
      // Only non-empty variable references are checked, so an unset reference is not reported.
      if (valueProperty.getValueType().equals(ValueSource.VARIABLE) && !valueProperty.getValue().isEmpty()) {
        // The name is valid if it is found either among the visu variables or by the project-wide
        // variable lookup.
        return VisuUtils.toProject((VisuNode) modelItem).getVariablesContainer().getVariableByName(valueProperty.getValue()) != null ||
            VisuUtils.toProject((VisuNode) modelItem).getVariableByName(valueProperty.getValue()) != null;
      }
    }
    return true;
  }
}
