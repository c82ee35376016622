/*
 * Warns when a variable-sourced value property has an empty value. Properties with any other value
 * source pass even when empty, as do items that are not value properties.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ValueProperty;

public final class PropertyValueSetValidator extends Validator {
    @Override
    public Severity getSeverity() {
        return Severity.WARNING;
    }

    @Override
    public String getKey() {
        return "propertyValueNotSet";
    }

    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        if (indexedModelItem instanceof ValueProperty) {
            ValueProperty property = (ValueProperty) indexedModelItem;
            // True unless the source is VARIABLE and the value is empty.
            return !property.getValueType().equals(ValueSource.VARIABLE) || !property.getValue().isEmpty();
        }
        return true;
    }
}
