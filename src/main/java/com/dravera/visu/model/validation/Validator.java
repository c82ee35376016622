package com.dravera.visu.model.validation;

import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.model.IndexedModelItem;

import java.util.HashMap;
import java.util.Map;

public abstract class Validator {

  private boolean hasTranslationParametersMapUpdated = false;

  /**
   * Returns true once per change, then clears the flag so the same update is not reported twice.
   */
  public boolean consumeTranslationParametersUpdate() {
    if (hasTranslationParametersMapUpdated) {
      hasTranslationParametersMapUpdated = false;
      return true;
    }
    return false;
  }

  /**
   * Set a translation parameter. If the validation message value has changed,
   * hasTranslationParametersMapUpdated will be set to true
   */
  public void setTranslationParameter(final String key, final String value) {
    // The flag is set only when a key is new or its value differs, so repeated identical values
    // cause no update.
    if (!translationParametersMap.containsKey(key) ||
        !translationParametersMap.get(key).equals(value)) {
      hasTranslationParametersMapUpdated = true;
      translationParametersMap.put(key, value);
    }
  }

  public abstract Severity getSeverity();

  /**
   * The map is returned directly, so callers share it with this validator.
   */
  public final Map<String, String> getPropertyNamesMap() {
    return propertyNamesMap;
  }

  public final Map<String, String> getTranslationParametersMap() {
    return translationParametersMap;
  }

  /**
   * @return key for Translation file
   */
  public abstract String getKey();

  /**
   * Maps the generic property names used in the validation message
   * to the actual property names.
   */
  protected final Map<String, String> propertyNamesMap;

  /**
   * Maps the translation parameter names used in the validation message
   * to their actual values, see setTranslationParameter.
   */
  private final Map<String, String> translationParametersMap;

  public Validator() {
    propertyNamesMap = new HashMap<String, String>();
    translationParametersMap = new HashMap<String, String>();
  }

  public abstract boolean isValid(IndexedModelItem modelItem);
}
