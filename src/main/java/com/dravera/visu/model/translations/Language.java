package com.dravera.visu.model.translations;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;

import java.io.File;
import java.util.Locale;

/**
 * This class represents one "realistic" language. It's identified by the culture file that is used.
 */
public final class Language {

    private static final String CULTURE_FILE_FORMAT = "kendo.culture.%s.min.js";
    public static final String DEFAULT_LANGUAGE_CODE = "en-GB";
    public static final String GERMAN_LANGUAGE_CODE = "de-DE";

    private final String name;
    private final String code;

    public Language(String languageCode) {
        // Falls back to en-GB when no culture file exists on disk for the code, so code always
        // names a language that has a culture file.
        this.code = hasCultureFile(languageCode) ? languageCode : DEFAULT_LANGUAGE_CODE;
        Locale locale = Locale.forLanguageTag(this.code);
        // The language name is given in its own language, for example "Deutsch" for de-DE rather
        // than "German".
        String displayLanguage = locale.getDisplayLanguage(locale);
        this.name = displayLanguage == null ? ApplicationPaths.EMPTY_STRING : displayLanguage;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Test if a culture file exists for the given language code.
     *
     * @param languageCode
     *         The language code to be tested.
     *
     * @return {@code true}, if a culture file for the given {@code languageCode} exists, otherwise {@code false}.
     */
    public static boolean hasCultureFile(String languageCode) {
        String fullPath =
                ConfigFileConstants.getKendoCulturesLocation() + String.format(CULTURE_FILE_FORMAT, languageCode);
        return new File(fullPath).exists();
    }
}
