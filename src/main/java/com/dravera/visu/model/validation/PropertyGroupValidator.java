/*
 * Warns when every property in a group is empty: the checked property plus the named siblings
 * passed to the constructor. The siblings are looked up in the container that VisuUtils.castModel
 * returns for the item. If any sibling cannot be found as a SimpleProperty, the group check is
 * skipped and the result is valid.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates that at least one property of a group is set by the user
 */

public final class PropertyGroupValidator extends Validator {

  private final List<String> otherPropertyNames;

  public PropertyGroupValidator(final List<String> otherPropertyNames) {
    this.otherPropertyNames = otherPropertyNames;
    for (String name : otherPropertyNames) {
      // Each name maps to itself, so message placeholders for these property names resolve to the
      // names unchanged.
      propertyNamesMap.put(name, name);
    }
  }

  @Override
  public Severity getSeverity() {
    return Severity.WARNING;
  }

  @Override
  public String getKey() {
    return "onePropertyOfGroupNotSet";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {

    // The current property is always first, followed by the siblings in constructor order.
    final List<ValueProperty> properties = new ArrayList<ValueProperty>();
    if (!(modelItem instanceof ValueProperty)) {
      return true;
    }

    properties.add((ValueProperty) modelItem);
    //collect the other properties of the group
    final VisuContainer visuContainer = VisuUtils.castModel(modelItem, VisuContainer.class);
    for (final String name : otherPropertyNames) {
      final IndexedModelItem element = visuContainer.getElementByName(name);
      // A missing or differently typed sibling aborts the whole check rather than being treated as
      // empty.
      if (!(element instanceof SimpleProperty)) {
        return true;
      }
      properties.add((SimpleProperty) element);
    }
    //at least one property has to have a value
    boolean valid = false;
    // OR-accumulates non-emptiness: values "", "", "5" give true, and all "" gives false; with no
    // sibling names only the current value counts.
    for (final ValueProperty property : properties) {
      valid |= !property.getValue().isEmpty();
    }

    return valid;
  }
}
