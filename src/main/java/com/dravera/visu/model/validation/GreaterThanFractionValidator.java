package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;

/**
 * Validator to check whether the value of a property is greater than a fraction of the difference between another two
 * values.
 */
public final class GreaterThanFractionValidator extends Validator {

    private final String minPropertyName;
    private final String maxPropertyName;
    private final double divisor;
    private String messageKey;

    /**
     * The threshold is |max - min| / fraction. For example, with min=0, max=100 and fraction=10,
     * the value must be at least 10.
     */
    public GreaterThanFractionValidator(String propertyToTest,
                                        String propertyToTestAgainst,
                                        double fraction) {
        this.minPropertyName = propertyToTest;
        this.maxPropertyName = propertyToTestAgainst;
        this.divisor = fraction;
    }

    @Override
    public Severity getSeverity() {
        return Severity.WARNING;
    }

    /**
     * Gets the message key for the message to be displayed
     *
     * @return a translation key
     */
    @Override
    public String getKey() {
        // The key depends on the tile type, which is only known after isValid has reached the tile
        // switch.
        if (messageKey == null) {
            throw new IllegalStateException("validate method has to be called first");
        }
        return messageKey;
    }

    /**
     * Checks, whether the property value is greater than a fraction of the difference between another two values.
     *
     * @param indexedModelItem
     *         The {@link IndexedModelItem} that is applied as the {@code current item}.
     *
     * @return {@code false}, if validation failed, otherwise {@code true}.
     */
    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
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

        // The message key is chosen before the bound checks, so getKey works even when those
        // checks later return true early.
        switch (parentTile.getTileType()) {
            case "Gauge":
                messageKey = "valueTooLowGauge";
                break;
            case "Slider":
                messageKey = "valueTooLowSlider";
                break;
            default:
                // Any tile other than a Gauge or Slider throws instead of counting as valid.
                throw new IllegalArgumentException("Validator GreaterThanFractionOfDifference is only for Gauges and "
                        + "Sliders");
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
            // The order of the bounds does not matter because of abs. A divisor of 0 makes the
            // threshold Infinity, so the check fails for any finite value; it gives NaN when min
            // equals max, and then the check also fails.
            double difference = Math.abs(Double.parseDouble(max.getValue()) - Double.parseDouble(min.getValue()));
            double currentValue = Double.parseDouble(currentProperty.getValue());
            // The comparison is inclusive: with min=0, max=100 and fraction=10, a value of exactly
            // 10 passes.
            return currentValue >= difference / divisor;
        } catch (NumberFormatException ex) {
            return true;
        }
    }
}
