/*
 * Warns when a value property has no value, checking every project language separately for
 * translatable constant values when there are several. isValid sets a flag that getKey reads, so
 * the key must be fetched after isValid for the same item.
 */
package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;

public final class MultiLanguageValueValidator extends Validator {
    public final static String LANGUAGES_PROPERTY = "languages";

    private boolean isMultiLanguage;

    @Override
    public Severity getSeverity() {
        return Severity.WARNING;
    }

    @Override
    public String getKey() {
        return isMultiLanguage ? "propertyValueNotSetMultiLanguage" : "propertyValueNotSet";
    }

    @Override
    public boolean isValid(IndexedModelItem indexedModelItem) {
        isMultiLanguage = false;
        if (indexedModelItem instanceof ValueProperty) {
            ValueProperty property = (ValueProperty) indexedModelItem;
            // Properties that are not translatable or not constant need only a non-empty plain
            // value.
            if (!property.isTranslatable() || (property.getValueType() != ValueSource.CONSTANT)) {
                return !property.getValue().isEmpty();
            }
            Project project = VisuUtils.toProject((VisuNode) property);
            // With zero or one project language only the translation for the project language is
            // checked, and the plain message key is used.
            if (project.getLanguages().size() <= 1) {
                return !property.getTranslation(project.getProjectLanguage()).isEmpty();
            }
            // Collects the names of languages lacking a translation, e.g. de, en, fr with en and
            // fr empty gives "en, fr", for the languages parameter.
            StringBuilder languages = new StringBuilder();
            for (LanguageElement lang : project.getLanguages()) {
                if (property.getTranslation(lang.getName()).isEmpty()) {
                    if (languages.length() > 0) {
                        languages.append(", ");
                    }
                    languages.append(lang.getName());
                }
            }
            if (languages.length() > 0) {
                setTranslationParameter(LANGUAGES_PROPERTY, languages.toString());
                isMultiLanguage = true;
                return false;
            }
        }
        return true;
    }
}
