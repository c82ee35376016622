/*
 * Flags a property whose value comes from a constant when a flag property, reached from the
 * enclosing tile through a dotted property path, holds anything other than "false". It reports a
 * warning under a fixed translation key. Every case the walk cannot resolve, such as another item
 * kind or a missing container, counts as valid.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;

/**
 * Check if constant and hardware input are both set
 */
public final class ConstantInputValidator extends Validator {

  /**
   * Path segments: all but the last name nested containers, and the last names the flag property.
   */
  private final String[] propertyPath;

  public ConstantInputValidator(final String propertyPathName) {
    // split takes a regex, so the dot is escaped, and "a.b.flag" becomes ["a", "b", "flag"]; the
    // name must not be null.
    this.propertyPath = propertyPathName.split("\\.");
  }

  @Override
  public Severity getSeverity() {
    return Severity.WARNING;
  }

  @Override
  public String getKey() {
    return "cannotBeConstantAndInput";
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

    // The walk starts from the container that castModel returns for the Tile type, not from the
    // property's direct parent.
    VisuContainer visuContainer = VisuUtils.castModel(modelItem, Tile.class);

    if (visuContainer == null) {
      return true;
    }
    // n is the number of container hops, so "a.b.flag" descends into a, then b, before reading
    // flag.
    final int n = propertyPath.length - 1;
    for (int i = 0; i < n; ++i) {
      final IndexedModelItem nextContainer = visuContainer.getElementByName(propertyPath[i]);
      if (!(nextContainer instanceof VisuContainer)) {
        return true;
      } else {
        visuContainer = (VisuContainer) nextContainer;
      }
    }
    final IndexedModelItem deviceAddressProperty = visuContainer.getElementByName(propertyPath[propertyPath.length - 1]);
    if (!(deviceAddressProperty instanceof ValueProperty)) {
      return true;
    } else {
      // Only the exact string "false" passes, so "true", "" or "False" all make the property
      // invalid.
      return ((ValueProperty) deviceAddressProperty).getValue().equals("false");
    }
  }
}
