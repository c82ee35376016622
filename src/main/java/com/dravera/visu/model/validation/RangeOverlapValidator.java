/*
 * Flags a schema-list property with a warning when two of its elements describe overlapping
 * numeric intervals. Each element's interval comes from two named child properties. isValid
 * compares every unordered pair of elements and stops at the first overlap. Items that are not
 * schema lists, and lists with an empty schema, always pass.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.SimpleProperty;

/**
 * Validates that the ranges of the elements of a SchemaListProperty do not overlap
 */
public final class RangeOverlapValidator extends Validator {

  /**
   * Names of the child properties read from each element. Either one may hold the larger value,
   * because overlaps orders them itself.
   */
  private final String minPropertyName;
  private final String maxPropertyName;

  public RangeOverlapValidator(final String minPropertyName, final String maxPropertyName) {
    this.minPropertyName = minPropertyName;
    this.maxPropertyName = maxPropertyName;
  }

  @Override
  public Severity getSeverity() {
    return Severity.WARNING;
  }

  @Override
  public String getKey() {
    return "rangesAreOverlapping";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {
    if (!(modelItem instanceof SchemaListProperty)) {
      return true;
    }

    final SchemaListProperty currentLi = (SchemaListProperty) modelItem;
    if (currentLi.getSchema().isEmpty()) {
      return true;
    }

    SchemaListProperty[] items = currentLi.getElements().toArray(new SchemaListProperty[0]);
    boolean valid = true;
    // Starting j at i + 1 visits each pair once. The valid condition ends both loops as soon as
    // one overlap is found.
    for (int i = 0; i < items.length && valid; i++) {
      for (int j = i + 1; j < items.length && valid; j++) {
        try {
          if (overlaps(items[i], items[j])) {
            valid = false;
          }
        } catch (final NumberFormatException e) {
          // An element without numeric min and max values is skipped.
        }
      }
    }
    return valid;
  }

  private boolean overlaps(final SchemaListProperty i1, final SchemaListProperty i2) {
    final SimpleProperty r1Min = (SimpleProperty) i1.getElementByName(minPropertyName);
    final SimpleProperty r1Max = (SimpleProperty) i1.getElementByName(maxPropertyName);

    // Bounds are sorted here, so min "5" and max "2" give the interval [2, 5].
    final double range1Min = Math.min(Double.parseDouble(r1Min.getValue()), Double.parseDouble(r1Max.getValue()));
    final double range1Max = Math.max(Double.parseDouble(r1Min.getValue()), Double.parseDouble(r1Max.getValue()));

    final SimpleProperty r2Min = (SimpleProperty) i2.getElementByName(minPropertyName);
    final SimpleProperty r2Max = (SimpleProperty) i2.getElementByName(maxPropertyName);

    final double range2Min = Math.min(Double.parseDouble(r2Min.getValue()), Double.parseDouble(r2Max.getValue()));
    final double range2Max = Math.max(Double.parseDouble(r2Min.getValue()), Double.parseDouble(r2Max.getValue()));

    // The comparisons are strict, so touching ranges do not overlap. For [0, 5] and [5, 10], 0 <
    // 10 holds but 5 < 5 fails.
    return (range1Min < range2Max && range2Min < range1Max);
  }
}
