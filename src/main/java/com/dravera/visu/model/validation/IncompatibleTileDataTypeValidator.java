/*
 * Reports an error when a variable-sourced value property refers to a variable whose data type
 * differs from the one given to the constructor. Properties with other value sources, other items,
 * and names matching no variable all pass.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.Variable;
import com.dravera.visu.model.model.VisuNode;

public final class IncompatibleTileDataTypeValidator extends Validator {
    private final DataType dataType;

    public IncompatibleTileDataTypeValidator(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }

    @Override
    public String getKey() {
        return "incompatibleTileDataType";
    }

    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        if (indexedModelItem instanceof ValueProperty) {
            ValueProperty property = (ValueProperty) indexedModelItem;
            if (!property.getValueType().equals(ValueSource.VARIABLE)) {
                return true;
            }

            VisuNode parent = (VisuNode) indexedModelItem;
            Project project = VisuUtils.toProject(parent);
            // The property's value is the variable name, looked up in the project's variables
            // container.
            Variable variable = project.getVariablesContainer().getVariableByName(property.getValue());
            if (variable != null) {
                // Both types are recorded as translation parameters before the comparison, so
                // currentType and targetType are set even when the types match.
                setTranslationParameter("currentType", variable.getDataType().toString());
                setTranslationParameter("targetType", this.dataType.toString());
                return variable.getDataType().equals(this.dataType);
            }
        }
        return true;
    }
}
