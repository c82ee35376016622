/*
 * Loads a properties resource from the classpath and serves its values either as raw strings or as
 * paths joined onto an install folder found at load time. load must run before any getter; until
 * then dataFolder and installFolder are null, so getters return null or paths that begin with
 * "null". The install folder is found by walking up from where this class was loaded until an
 * ancestor holds the configured relative location. WindowsFolderFinder asks shell32 through JNA
 * for known folders, and the application data folder it returns is the base of the default data
 * folder.
 */
package com.dravera.visu.common.constants;

import com.dravera.visu.Application;
import com.dravera.visu.common.exceptions.GeneralException;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Configuration file constants that are loaded from the config file.
 *
 */
public class ConfigFileConstants
{
    /**
     * Shared static state filled by load; Properties.load adds keys without clearing old ones, so
     * a second load merges over earlier values rather than replacing them.
     */
    protected static final Properties properties = new Properties();

    /* Folders, resolved while loading the config file */
    private static String dataFolder;
    /**
     * Canonical folder set by findInstallFolder; every location resolved by resolveLocation is
     * built on it.
     */
    private static File installFolder;

    /* All properties that are possible to get from the config file */
    private static final String INSTALL_LOCATION_KEY = "application.install.location";
    /**
     * Read only when load is called with hasIni true; if the key is absent, dataFolder becomes
     * null.
     */
    private static final String DATA_LOCATION_KEY = "application.data.location";
    /**
     * Appended to the application data folder when load is called with hasIni false.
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
        return dataFolder;
    }

    /**
     * Appends the value of the given property to the install folder path.
     *
     * @return the resolved location
     */
    protected static String resolveLocation(String property)
    {
        // String concatenation turns null into "null", so a missing key or a call before load
        // yields a path containing "null" rather than an exception. Example: install folder C:\App
        // and a gui.location value of web give C:\App\web.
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
        // Raw value with no path resolution; null when the key is missing.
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
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key or
        // any other value means false.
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
        // Unlike most location getters, this one returns the value as written, not joined to the
        // install folder.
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
        // Delegates with useCanonicalPath false, so gui.location keeps the value read from the
        // resource.
        load(filePath, hasIni, false);
    }

    public static void load(String filePath, boolean hasIni, boolean useCanonicalPath)
            throws IOException, URISyntaxException, GeneralException
    {
        // The resource is looked up relative to the Application class; a missing resource throws
        // before any static state is changed.
        if (Application.class.getResource(filePath) == null)
        {
            throw new GeneralException();
        }
        properties.load(Application.class.getResourceAsStream(filePath));
        // Must come after properties.load, because both branches read keys from the freshly loaded
        // properties.
        dataFolder = (hasIni) ? properties.getProperty(DATA_LOCATION_KEY) : getDefaultDataFolder();
        // Also depends on the loaded properties, since it reads the relative install location.
        installFolder = findInstallFolder();
        if (useCanonicalPath)
        {
            // Replaces gui.location with a backslash path three levels up, which getGuiLocation
            // then appends to the install folder.
            properties.setProperty(GUI_LOCATION_KEY, "..\\..\\..\\");
        }
        if (installFolder == null)
        {
            // By this point properties and dataFolder are already updated, so a failure here
            // leaves state partly loaded.
            throw new IOException();
        }
    }

    private static String getDefaultDataFolder()
    {
        // If findFolder returns null, the result starts with the text "null" instead of a folder
        // path.
        return WindowsFolderFinder.getAppDataFolder() + File.separator
                + properties.getProperty(FOLDER_NAME_KEY);
    }

    private static File findInstallFolder() throws IOException, URISyntaxException
    {
        // Absolute path of the jar or class directory holding this class; toURI followed by
        // getPath decodes escapes such as %20 into spaces.
        String path = new File(
                ConfigFileConstants.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())
                        .getAbsolutePath();
        String relativeInstallLocation = properties.getProperty(INSTALL_LOCATION_KEY);
        if (relativeInstallLocation == null)
        {
            // With the default ".", the first existing directory met in the walk is itself the
            // install folder.
            relativeInstallLocation = ".";
        }

        // The walk goes upward to the file system root; a jar file fails the isDirectory test, so
        // its own folder is the first one checked. Example: code at /opt/app/lib/visu.jar with
        // relative location "..": lib is checked first, /opt/app/lib/.. exists, and the result is
        // /opt/app.
        for (File folder = new File(path); folder != null; folder = folder.getParentFile())
        {
            if (folder.isDirectory())
            {
                File installLocation = new File(folder.getAbsolutePath() + File.separator + relativeInstallLocation);
                // getCanonicalFile removes "." and ".." segments and gives a single normalized
                // form of the folder.
                if (installLocation.exists())
                    return installLocation.getCanonicalFile();
            }
        }

        // Reached when no ancestor holds the relative location; load turns this into an
        // IOException.
        return null;
    }

    /**
     * Little helper class to query certain folders on Windows OS
     */
    public static class WindowsFolderFinder
    {
        private static final int APP_DATA_FOLDER_ID = 0x23;
        private static final int DOCUMENTS_FOLDER_ID = 0x05;

        /**
         * Accesses the Windows appdata folder.
         *
         * @return appdata folder
         */
        public static String getAppDataFolder()
        {
            return findFolder(APP_DATA_FOLDER_ID);
        }

        /**
         * Accesses the Windows documents folder.
         *
         * @return documents folder
         */
        public static String getDocumentsFolder()
        {
            return findFolder(DOCUMENTS_FOLDER_ID);
        }

        /**
         * Access a certain folder in the OS through Java Native Access (JNA)
         *
         * @param folderNumber constant that represents the folder number
         * @return folder, or null if it could not be determined
         */
        private static String findFolder(int folderNumber)
        {
            // Mapping of types and functions to the unicode versions of the Windows API.
            Map<String, Object> options = new HashMap<>();
            // Unicode mappers bind calls to the wide-character API variant, so SHGetFolderPath
            // resolves to SHGetFolderPathW and the char buffer receives UTF-16 text.
            options.put(Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
            options.put(Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);

            // Load the shell32 library.
            Shell32 shell = Native.loadLibrary("shell32", Shell32.class, options);

            // On any other platform the native call is skipped and null is returned.
            if (Platform.isWindows())
            {
                int result;
                // A null owner window, null access token and zero flags ask for the folder's
                // current path for the running user.
                WindowHandle windowHandle = null;
                int csidl = folderNumber;
                NativeHandle nativeHandle = null;
                int flags = 0;

                // The buffer is sized to the Windows MAX_PATH limit so the native call can write
                // any path plus its terminating null character.
                char[] pszPath = new char[Shell32.MAX_PATH];
                result = shell.SHGetFolderPath(windowHandle, csidl, nativeHandle, flags, pszPath);

                // Any nonzero result code means failure and falls through to return null.
                if (Shell32.S_OK == result)
                {
                    // The unused tail of the buffer stays '\0', so the next step cuts at the first
                    // null; a 7-character path keeps only its first 7 chars.
                    String startup = new String(pszPath);
                    // Truncate the path at the terminating null character.
                    startup = startup.substring(0, startup.indexOf('\0'));
                    return startup;
                }
            }

            return null;
        }

        /**
         * JNA Wrapper for shell32.dll
         */
        interface Shell32 extends Library
        {
            /**
             * Buffer length used by findFolder; it matches the Windows limit on path length.
             */
            public static final int MAX_PATH = 260;

            /**
             * Result code that SHGetFolderPath returns on success.
             */
            public static final int S_OK = 0;

            /**
             * Flag value for the current folder path; findFolder passes the same value 0 as a
             * literal.
             */
            public static final int SHGFP_TYPE_CURRENT = 0;

            /**
             * Parameter order follows the native function; JNA passes the char array as a writable
             * buffer and copies the native contents back into it after the call.
             */
            int SHGetFolderPath(WindowHandle hwndOwner, int nFolder, NativeHandle hToken, int dwFlags,
                    char[] pszPath);
        }
    }
}
