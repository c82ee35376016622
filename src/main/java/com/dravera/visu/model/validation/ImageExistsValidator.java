/*
 * Reports an error when a value property of image type names an image the project does not
 * contain; empty values and all other items pass.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;

public final class ImageExistsValidator extends Validator {

    private static final String PROPERTY_NAME_KEY = "propertyName";


    @Override
    public Severity getSeverity() {
        return Severity.ERROR;
    }

    @Override
    public String getKey() {
        return "imageDoesNotExist";
    }

    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        if (indexedModelItem instanceof ValueProperty) {
            ValueProperty property = (ValueProperty) indexedModelItem;
            if (property.getValueType().equals(ValueSource.IMAGE)) {
                // An empty image value means no image is chosen and is accepted.
                if (property.getValue().isEmpty()) {
                    return true;
                }

                Project project = VisuUtils.toProject((VisuNode) property);
                // On a failed lookup the missing name goes into the imageName translation
                // parameter and the property's name is recorded under the propertyName key of the
                // inherited map for the message.
                if (project.getImageByName(property.getValue()) == null) {
                    setTranslationParameter("imageName", property.getValue());
                    this.propertyNamesMap.put(PROPERTY_NAME_KEY, property.getName());
                    return false;
                }
            }
        }
        return true;
    }
}
