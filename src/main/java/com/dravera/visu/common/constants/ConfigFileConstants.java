/*
 * Holds process-wide configuration read from a properties resource on the classpath. load fills
 * the shared Properties, then sets the data folder and searches upward from the running code's
 * location for the install folder. Every getter reads this static state, so load must run first;
 * otherwise getters return null, or paths that begin with "null". Most location getters join the
 * install folder with the property value through resolveLocation. The readme, resource pack log,
 * max-length and translations getters return the raw property instead.
 */
package com.dravera.visu.common.constants;

import com.dravera.visu.Application;
import com.dravera.visu.common.exceptions.GeneralException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Properties;

/**
 * Configuration file constants that are loaded from the config file.
 *
 */
public class ConfigFileConstants
{
    /**
     * Filled by load. A second load merges new keys into it and overwrites duplicates without
     * clearing older entries.
     */
    protected static final Properties properties = new Properties();

    /* Folders, resolved while loading the config file */
    private static String dataFolder;
    /**
     * Stays null until load finds a folder; load throws IOException when none is found.
     */
    private static File installFolder;

    /* All properties that are possible to get from the config file */
    private static final String INSTALL_LOCATION_KEY = "application.install.location";
    private static final String DATA_LOCATION_KEY = "application.data.location";
    /**
     * Names the subfolder placed under the Windows application data folder when the data location
     * is not taken from the config.
     */
    private static final String FOLDER_NAME_KEY = "pilz.visu.folder";

    public static final String TILE_DEFINITIONS_LOCATION_KEY = "tile.definitions.location";
    private static final String GUI_LOCATION_KEY = "gui.location";
    private static final String BROWSER_LOCATION_KEY = "browser.location";
    private static final String BUILD_VERSION_KEY = "build.version";
    private static final String BUILD_TYPE_KEY = "build.type";
    private static final String BUILD_NUMBER_KEY = "build.number";
    private static final String BUILD_BRANCH_KEY = "build.branch";
    private static final String PRE_RELEASE_KEY = "pre.release";
    private static final String GIT_HASH_KEY = "git.hash";
    private static final String USE_LICENSE_DEBUG_KEY = "use.license.debug";
    private static final String UI_DEBUG_MODE_KEY = "ui.debugMode";
    private static final String LIBRARY_LOCATION_KEY = "library.location";
    private static final String PROJECT_LANGUAGES_LOCATION_KEY = "project.languages.static.location";
    private static final String TOOL_LANGUAGES_LOCATION_KEY = "tool.languages.location";
    private static final String BACKEND_STRINGS_LOCATION_KEY = "backendStrings.location";
    private static final String HELP_LOCATION_KEY = "help.location";
    private static final String README_LOCATION_KEY = "readme.location";
    private static final String SAMPLE_PROJECTS_LOCATION_KEY = "sample.projects.location";
    private static final String AVAILABLE_TOOL_LANGUAGES_LOCATION_KEY = "available.tool.languages.location";
    private static final String RESOURCE_PACK_LOG_LOCATION_KEY = "resource.pack.log.location";
    private static final String KENDO_CULTURES_LOCATION_KEY = "kendo.cultures.location";
    private static final String XLF_MAX_LENGTH_LOCATION_KEY = "xlf.maxLength.location";
    private static final String TRANSLATIONS_LOCATION_KEY = "translations.location";

    /**
     * Protected constructor
     */
    protected ConfigFileConstants()
    {}

    /**
     * Location of the data folder
     *
     * @return returns the data folder location
     */
    public static String getDataFolder()
    {
        // Null before load; with hasIni set, it is the raw config value, which is null if that key
        // is absent.
        return dataFolder;
    }

    /**
     * Appends the value of the given property to the install folder path.
     *
     * @return the resolved location
     */
    protected static String resolveLocation(String property)
    {
        // Example: installFolder C:\App and a property value gui give C:\App\gui on Windows. A
        // missing key makes the path end in "null".
        return installFolder + File.separator + properties.getProperty(property);
    }

    public static String getHelpLocation()
    {
        return resolveLocation(HELP_LOCATION_KEY);
    }

    public static String getTileDefinitionsLocation()
    {
        return resolveLocation(TILE_DEFINITIONS_LOCATION_KEY);
    }

    public static String getSampleProjectsLocation()
    {
        return resolveLocation(SAMPLE_PROJECTS_LOCATION_KEY);
    }

    public static String getGuiLocation()
    {
        return resolveLocation(GUI_LOCATION_KEY);
    }

    public static String getProjectLanguagesLocation()
    {
        return resolveLocation(PROJECT_LANGUAGES_LOCATION_KEY);
    }

    public static String getToolLanguagesLocation()
    {
        return resolveLocation(TOOL_LANGUAGES_LOCATION_KEY);
    }

    public static String getBackendStringsLocation()
    {
        return resolveLocation(BACKEND_STRINGS_LOCATION_KEY);
    }

    public static String getBrowserLocation()
    {
        return resolveLocation(BROWSER_LOCATION_KEY);
    }

    public static String getLibraryLocation()
    {
        return resolveLocation(LIBRARY_LOCATION_KEY);
    }

    public static String getKendoCulturesLocation()
    {
        return resolveLocation(KENDO_CULTURES_LOCATION_KEY);
    }

    public static String getBuildVersion()
    {
        // Raw value, null when the key is absent from the config.
        return properties.getProperty(BUILD_VERSION_KEY);
    }

    public static String getBuildType()
    {
        return properties.getProperty(BUILD_TYPE_KEY);
    }

    public static String getBuildNumber()
    {
        return properties.getProperty(BUILD_NUMBER_KEY);
    }

    public static String getBuildBranch()
    {
        return properties.getProperty(BUILD_BRANCH_KEY);
    }

    public static boolean isPreRelease()
    {
        // Boolean.parseBoolean yields true only for "true" in any letter case; a missing key or
        // any other text gives false.
        return Boolean.parseBoolean(properties.getProperty(PRE_RELEASE_KEY));
    }

    public static String getGitHash()
    {
        return properties.getProperty(GIT_HASH_KEY);
    }

    public static boolean isUseLicenseDebug()
    {
        return Boolean.parseBoolean(properties.getProperty(USE_LICENSE_DEBUG_KEY));
    }

    public static boolean isUiDebugMode()
    {
        return Boolean.parseBoolean(properties.getProperty(UI_DEBUG_MODE_KEY));
    }

    public static String getReadmeLocation()
    {
        // Returned as written in the config, not joined with the install folder as the help
        // location is.
        return properties.getProperty(README_LOCATION_KEY);
    }

    public static String getAvailableToolLanguagesLocation()
    {
        return resolveLocation(AVAILABLE_TOOL_LANGUAGES_LOCATION_KEY);
    }

    public static String getResourcePackLogLocation()
    {
        return properties.getProperty(RESOURCE_PACK_LOG_LOCATION_KEY);
    }

    public static String getXlfMaxLength()
    {
        return properties.getProperty(XLF_MAX_LENGTH_LOCATION_KEY);
    }

    public static String getTranslationsLocation()
    {
        return properties.getProperty(TRANSLATIONS_LOCATION_KEY);
    }

    /**
     * Loads all frequently used values that are configured in the config file and
     * resolves relative paths.
     *
     * @param hasIni
     *            if set, the data folder is read from the config file instead of
     *            being placed in the Windows application data folder
     *
     * @throws URISyntaxException
     * @throws IOException
     * @throws GeneralException
     */
    public static void load(String filePath, boolean hasIni)
            throws IOException, URISyntaxException, GeneralException
    {
        // Same as the three-argument load with the GUI location override switched off.
        load(filePath, hasIni, false);
    }

    public static void load(String filePath, boolean hasIni, boolean useCanonicalPath)
            throws IOException, URISyntaxException, GeneralException
    {
        // Checking the resource first lets a missing file surface as GeneralException instead of a
        // failed read.
        if (Application.class.getResource(filePath) == null)
        {
            throw new GeneralException();
        }
        properties.load(Application.class.getResourceAsStream(filePath));
        // Application passes its developer-mode flag as hasIni, so only that mode takes the data
        // folder from the config.
        dataFolder = (hasIni) ? properties.getProperty(DATA_LOCATION_KEY) : getDefaultDataFolder();
        // Runs after the properties are loaded because the search reads the install location key.
        installFolder = findInstallFolder();
        if (useCanonicalPath)
        {
            // Three parent-directory steps, written with backslashes, so getGuiLocation resolves
            // to three levels above the install folder.
            properties.setProperty(GUI_LOCATION_KEY, "..\\..\\..\\");
        }
        // Checked last, so dataFolder and the GUI override stay set even when this exception is
        // thrown.
        if (installFolder == null)
        {
            throw new IOException();
        }
    }

    private static String getDefaultDataFolder()
    {
        // The folder lookup returns null off Windows or on failure, and concatenation then gives a
        // path starting with "null".
        return ConfigFileConstants$WindowsFolderFinder.getAppDataFolder() + File.separator
                + properties.getProperty(FOLDER_NAME_KEY);
    }

    private static File findInstallFolder() throws IOException, URISyntaxException
    {
        // Absolute path of the jar or class folder this class was loaded from; toURI().getPath()
        // decodes escapes such as %20.
        String path = new File(
                ConfigFileConstants.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())
                        .getAbsolutePath();
        String relativeInstallLocation = properties.getProperty(INSTALL_LOCATION_KEY);
        if (relativeInstallLocation == null)
        {
            // With no configured location, the match is the first directory reached on the walk
            // up, since "." names the folder itself.
            relativeInstallLocation = ".";
        }

        // Walks from the code location up to the filesystem root, and the first directory
        // containing the relative location wins. Example: code at C:\A\lib\app.jar with location
        // "..": the jar is skipped as a non-directory, then C:\A\lib\.. exists and becomes C:\A.
        for (File folder = new File(path); folder != null; folder = folder.getParentFile())
        {
            if (folder.isDirectory())
            {
                File installLocation = new File(folder.getAbsolutePath() + File.separator + relativeInstallLocation);
                // getCanonicalFile resolves the "." and ".." segments into a plain absolute path.
                if (installLocation.exists())
                    return installLocation.getCanonicalFile();
            }
        }

        // Reached only when no ancestor holds the location; load turns this null into an
        // IOException.
        return null;
    }
}
