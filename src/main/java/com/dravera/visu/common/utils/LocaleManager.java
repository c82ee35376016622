package com.dravera.visu.common.utils;

import com.dravera.visu.Application;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 * Provides translated strings for the current locale.
 * 
 *
 */
public final class LocaleManager {
	
    private static final String PROPERTIES_EXTENSION = ".properties";
    /**
     * Private constructor.
     */
    private LocaleManager() {
    	
    }
    public static final String LOCALE_KEY = "locale";
    /**
     * Used whenever no locale file exists, it cannot be read, or it holds no locale key.
     */
    private static final String DEFAULT_LOCALE = "en-GB";
    private static final String LOCALES_DIR = "/locales/";

    private static Properties translations;
    private static Properties localeSettings = new Properties();

    /**
     * On any read failure the application exits, so translate never goes on with a missing file.
     */
    private static void loadTranslations() {
        try {
        	translations = new Properties();
        	// The locale is read first, which can create the locale settings file as a side
        	// effect.
        	String filePath = ConfigFileConstants.getBackendStringsLocation() + File.separator + getLocale()
            + PROPERTIES_EXTENSION;
        	File file = new File(filePath);
            try (FileInputStream input = new FileInputStream(file)) {
            	translations.load(new InputStreamReader(input, "UTF-8"));
            }
        } catch (MissingResourceException | IOException e) {
        	Application.exitWithError("Missing translation file, PASvisu will shutdown, contact Acme Support.", e);
        }
    }

    /**
     * Reads the application language setting.
     *
     * @return {@link LocaleManager#DEFAULT_LOCALE} if no locale config file is found, or no property is set.<br>
     *         Property stored value otherwise.
     */
    public static String getLocale() {
        // The setting is read from disk only while no locale is cached; after that the cached
        // value is used until clearLocaleSettings.
        if (!localeSettings.containsKey(LOCALE_KEY)) {
            try {
                File file = new File(ApplicationPaths.getLocaleFilePath());
                if (!file.exists()) {
                    useDefaultLocale();
                } else {
                    try (FileInputStream reader = new FileInputStream(file)) {
                        localeSettings.load(reader);
                        if (!localeSettings.containsKey(LOCALE_KEY)) {
                            useDefaultLocale();
                        }
                    }
                }
            } catch (IOException e) {
                ExceptionReporter.reportException(e);
                useDefaultLocale();
            }
        }

        return localeSettings.getProperty(LOCALE_KEY);
    }

    private static void useDefaultLocale() {
        // The default is also written to disk, so later starts find the file already set.
        localeSettings.setProperty(LOCALE_KEY, DEFAULT_LOCALE);
        saveLocaleSettings();
    }

    /**
     * Stores the locale settings in the locale file.
     */
    private static void saveLocaleSettings() {
        File file = new File(ApplicationPaths.getLocaleFilePath());
        try {
            if (!file.exists()) {
                // A missing parent folder is created before the file; if that fails, the
                // IOException is only reported.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                localeSettings.store(out, "");
                out.close();
            }
        } catch (IOException e) {
            ExceptionReporter.reportException(e);
        }
    }

    /**
     * Writes the locale setting into the predefined path and reloads the translations.
     *
     * @param locale
     *            locale to write.
     */
    public static void setLocale(final String locale) {
        // Saving comes before reloading because loadTranslations reads the locale through
        // getLocale.
        localeSettings.setProperty(LOCALE_KEY, locale);
        saveLocaleSettings();
        loadTranslations();
    }

    /**
     * Returns the translated message for the given key, or null if there is no translation for it.
     *
     * @param key
     *            key to translate
     * @return translated message
     */
    public static String translate(final String key) {
        // Loaded lazily on first use; later locale changes reload through setLocale.
        if (translations == null) {
            loadTranslations();
        }
        try {
            // getProperty returns null for a missing key rather than throwing, so callers get null
            // and not the key.
            return translations.getProperty(key);
        } catch (MissingResourceException e) {
            ExceptionReporter.reportException(e);
            return key;
        }
    }

    /**
     * Removes the stored locale configuration.
     */
    public static void clearLocaleSettings() {
        // Clears only the in-memory settings; the next getLocale reads the file again.
        localeSettings.clear();
    }

}
