package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;

/**
 * Validator to check whether the value of a property is less than or equal to the difference between another two
 * values.
 */
public final class LessThanOrEqualToDifferenceValidator extends Validator {

    /**
     * These are the only tile types this validator accepts; any other tile type throws in isValid.
     */
    protected static final String GAUGE = "Gauge";
    protected static final String SLIDER = "Slider";
    private static final String INCREMENT_DECREMENT = "IncrementDecrement";

    private final String minPropertyName;
    private final String maxPropertyName;
    private String messageKey;

    public LessThanOrEqualToDifferenceValidator(String propertyToTest,
                                                String propertyToTestAgainst) {
        this.minPropertyName = propertyToTest;
        this.maxPropertyName = propertyToTestAgainst;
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
        if (messageKey == null) {
            throw new IllegalStateException("validate method has to be called first");
        }
        return messageKey;
    }

    /**
     * Checks, whether the property value is less than or equal to the difference between another two values.
     *
     * @param indexedModelItem
     *         The {@link IndexedModelItem} that is applied as the {@code current item}.
     *
     * @return {@code false}, if validation failed, otherwise {@code true}.
     *
     * @throws IllegalArgumentException
     *         If the validator is not applied on the gauge, slider or IncrementDecrement.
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

        // The key is set before the bound checks, so getKey works even when those checks return
        // true early.
        switch (parentTile.getTileType()) {
            case GAUGE:
                messageKey = "valueTooHighGauge";
                break;
            case SLIDER:
                messageKey = "valueTooHighSlider";
                break;
            case INCREMENT_DECREMENT:
                messageKey = "valueTooHighIncrementDecrement";
                break;
            default:
                throw new IllegalArgumentException("Validator LessThanOrEqualToDifference " +
                        "is only for Gauges and Sliders and IncrementDecremenet tiles.");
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
            double currentValue = Double.parseDouble(currentProperty.getValue());
            // The order of the bounds does not matter: with min=10 and max=2 the difference is 8,
            // so 8 passes and 8.1 fails.
            double difference = Math.abs(Double.parseDouble(max.getValue()) - Double.parseDouble(min.getValue()));
            return currentValue <= difference;
        } catch (NumberFormatException ex) {
            return true;
        }
    }
}
