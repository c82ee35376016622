package com.dravera.visu.common.constants;

import java.io.File;

/**
 * Collection of paths used by the tool.
 *
 */
public final class ApplicationPaths
{
   /** Name of the application */
   public static final String APP_NAME = "visu";

   /** Name of the builder server application */
   public static final String BUILDER_SERVER_NAME = "builderserver";

   /** Generic short timeout in ms */
   public static final int SHORT_TIMEOUT_MS = 20 * 1000;

   /** Generic long timeout in ms */
   public static final int LONG_TIMEOUT_MS = 120 * 1000;

   /** Connection timeout in ms */
   public static final int CONNECT_TIMEOUT_MS = 7 * 1000;

   /** Maximum allowed size of files */
   public static final int MAX_FILE_SIZE = 10000000; // max file size is 10 MB

   /** Default dpi setting */
   public static final int DEFAULT_DPI = 75;

   /** Milliseconds per second */
   public static final int MILLIS_PER_SECOND = 1000;

   /** Default screen height */
   public static final int SCREEN_HEIGHT = 1080;

   /** Default screen width */
   public static final int SCREEN_WIDTH = 1920;

   /**
    * The number of pixels in Full HD resolution content
    */
   public static final int FULL_HD_PIXELS = SCREEN_HEIGHT * SCREEN_WIDTH;

   public static final String VARIABLES_FILE_NAME = "variables.dvf";

   /** The file name pattern for the log file */
   private static final String LOG_FILE_PATTERN = "PASvisuBuilder_%g.log";

   /** Project history file name */
   private static final String PROJECT_HISTORY_FILE_NAME = "projects.hst";

   /** Users file name */
   public static final String USERS_FILE_NAME = "users.txt";

   /** Download users file name */
   public static final String DOWNLOAD_USERS_FILE_NAME = "download_users.txt";

   /**
    * Disable constructor
    */
   private ApplicationPaths()
   {}

   /**
    * Relative to the data folder.
    */
   private static final String LOCALE_FILE_PATH = "locale" + File.separator + "locale.txt";
   private static final String SETTINGS_FILE_NAME = "PASvisuBuilder.ini";
   private static final String RESOURCES_FOLDER_NAME = "resources";
   private static final String DEFAULT_GRAPHICS_FOLDER_NAME = "Default Graphics for Tiles";
   private static final String REFACTOR_TAG = "refactor";

   /** empty new string for quick string initialization */
   public static final String EMPTY_STRING = new String();

   public static String getLocaleFilePath()
   {
      // Depends on ConfigFileConstants.load having set the data folder first.
      return ConfigFileConstants.getDataFolder() + File.separator + LOCALE_FILE_PATH;
   }

   /**
    * Location of the default graphics for tiles.
    *
    * @return returns the default graphics folder location
    */
   public static String getDefaultGraphicsFolder()
   {
      return ConfigFileConstants.getLibraryLocation() + File.separator + DEFAULT_GRAPHICS_FOLDER_NAME;
   }

   /**
    * Location of the builder data folder.
    *
    * @return returns the builder data folder location
    */
   public static String getBuilderDataFolder()
   {
      StringBuilder dataFolder = new StringBuilder();
      // Throws NullPointerException when the documents folder cannot be determined, e.g. off
      // Windows.
      dataFolder.append(ConfigFileConstants.WindowsFolderFinder.getDocumentsFolder().toString());
      dataFolder.append(File.separator).append("PASvisu Builder");
      return dataFolder.toString();
   }

   public static String getResourcesFolder()
   {
      // Created at startup along with the data folder.
      return ConfigFileConstants.getDataFolder() + File.separator + RESOURCES_FOLDER_NAME;
   }

   public static String getVariablesFile(String projectDataFolder)
   {
      return projectDataFolder + File.separator + VARIABLES_FILE_NAME;
   }

   public static String getLogFilePath()
   {
      // The %g in the pattern is a java.util.logging generation number, so rotated files become
      // PASvisuBuilder_0.log, PASvisuBuilder_1.log and so on.
      return ConfigFileConstants.getDataFolder() + File.separator + LOG_FILE_PATTERN;
   }

   public static String getProjectHistoryFile()
   {
      return ConfigFileConstants.getDataFolder() + File.separator + PROJECT_HISTORY_FILE_NAME;
   }

   public static String getSettingsFilePath()
   {
      // The port preferences file read and written by PortConfig.
      return ConfigFileConstants.getDataFolder() + File.separator + SETTINGS_FILE_NAME;
   }

   public static String getUsersFile(String directory)
   {
      return directory + File.separator + USERS_FILE_NAME;
   }

   public static String getDownloadUsersFile(String directory)
   {
      return directory + File.separator + DOWNLOAD_USERS_FILE_NAME;
   }

   public static String getRefactorTag()
   {
      return REFACTOR_TAG;
   }

}
