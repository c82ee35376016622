package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;

/**
 * Checks that a constant property value lies between the constant values of two other properties of the same
 * {@link Tile}. On failure the min and max values are given as translation parameters.
 */
public final class ValueNotBetweenValidator extends Validator {

    private static final String MIN_PROPERTY_NAME_KEY = "minPropertyName";
    private static final String MAX_PROPERTY_NAME_KEY = "maxPropertyName";
    private static final String MIN_PROPERTY_VALUE_KEY = "minPropertyValue";
    private static final String MAX_PROPERTY_VALUE_KEY = "maxPropertyValue";

    private final String minPropertyName;
    private final String maxPropertyName;

    /**
     * The first name is used as the bound on one side and the second as the bound on the other;
     * which one is larger does not matter, because isValid orders the two values itself.
     */
    public ValueNotBetweenValidator(String propertyToTest, String propertyToTestAgainst) {
        this.minPropertyName = propertyToTest;
        this.maxPropertyName = propertyToTestAgainst;
        // The property names are stored once, at construction, as message parameters for both
        // bounds.
        this.propertyNamesMap.put(MIN_PROPERTY_NAME_KEY, this.minPropertyName);
        this.propertyNamesMap.put(MAX_PROPERTY_NAME_KEY, this.maxPropertyName);
    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }

    @Override
    public String getKey() {
        return "valueNotBetween";
    }

    /**
     * Checks, whether the current property value is between the two (min and max) property values.
     *
     * @param indexedModelItem
     *         The {@link IndexedModelItem} that is applied as the {@code current item}.
     * @return {@code false}, if validation failed, otherwise {@code true}.
     */
    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        // Anything other than a constant value property inside a tile, with both bound properties
        // also constant, is not checked and counts as valid.
        if (!(indexedModelItem instanceof ValueProperty)) {
            return true;
        }

        ValueProperty currentProperty = (ValueProperty) indexedModelItem;
        if (!currentProperty.getValueType().equals(ValueSource.CONSTANT)) {
            return true;
        }

        Tile parentTile = VisuUtils.castModel(indexedModelItem, Tile.class);
        if (parentTile == null) {
            return true;
        }

        IndexedModelItem minItem = parentTile.getElementByName(minPropertyName);
        IndexedModelItem maxItem = parentTile.getElementByName(maxPropertyName);
        if (!(minItem instanceof ValueProperty) || !(maxItem instanceof ValueProperty)) {
            return true;
        }

        ValueProperty min = (ValueProperty) minItem;
        ValueProperty max = (ValueProperty) maxItem;
        if (!min.getValueType().equals(ValueSource.CONSTANT) || !max.getValueType().equals(ValueSource.CONSTANT)) {
            return true;
        }

        try {
            // Bounds are ordered numerically, so min=10 and max=0 behave the same as 0..10. Both
            // ends are inclusive: 0 and 10 pass, 10.5 fails.
            double max_ = Math.max(Double.parseDouble(max.getValue()), Double.parseDouble(min.getValue()));
            double min_ = Math.min(Double.parseDouble(max.getValue()), Double.parseDouble(min.getValue()));
            double currentValue = Double.parseDouble(currentProperty.getValue());
            boolean isValid = currentValue >= min_ && currentValue <= max_;
            if (!isValid) {
                // The ordered bounds are set only on failure, so the message shows the real range,
                // for example "0.0" and "10.0".
                setTranslationParameter(MIN_PROPERTY_VALUE_KEY, String.valueOf(min_));
                setTranslationParameter(MAX_PROPERTY_VALUE_KEY, String.valueOf(max_));
            }
            return isValid;
        } catch (NumberFormatException ex) {
            return true;
        }
    }
}
