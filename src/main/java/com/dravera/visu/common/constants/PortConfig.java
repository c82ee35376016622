package com.dravera.visu.common.constants;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.ProjectFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Manages the port preferences.
 *
 */
public final class PortConfig
{
   /**
    * Property keys in the settings file; they must match those written by
    * createDefaultPreferences.
    */
   private static final String HTTP_PORT_KEY = "http_port";
   private static final String WEBSOCKET_PORT_KEY = "websocket_port";
   private static final int DEFAULT_HTTP_PORT = 45453;
   private static final int DEFAULT_WEBSOCKET_PORT = 45454;

   /**
    * Defaults stay in effect until loadPreferences reads a valid value.
    */
   private static int httpPort = DEFAULT_HTTP_PORT;
   private static int websocketPort = DEFAULT_WEBSOCKET_PORT;

   // Port config file comments/spacers
   private static final String HTTP_PORT_COMMENT = "# this is the port used by the http server";
   private static final String WEBSOCKET_PORT_COMMENT = "# this is the port used by the websocket server";
   private static final String KEY_VALUE_SEPARATOR = "=";

   private PortConfig()
   {}

   /**
    * Gets the value of the http Port
    * 
    * @return the value in int
    */
   public static int getHttpPort()
   {
      return httpPort;
   }

   /**
    * Gives/ reads the value of the websocket Port
    * 
    * @return returns the value in int
    */
   public static int getWebsocketPort()
   {
      return websocketPort;
   }

   /**
    * Creates the preferences file with the default ports.
    * Logs an error when the file could not be created.
    */
   private static void createDefaultPreferences()
   {
      // Requires the data folder to exist, which startup ensures beforehand.
      final File preferencesFile = new File(ApplicationPaths.getSettingsFilePath());
      try
      {
         // A false result means the file appeared meanwhile; it is logged and the defaults are
         // kept.
         if (preferencesFile.createNewFile())
         {
            String[] portValues = {
                  HTTP_PORT_COMMENT,
                  HTTP_PORT_KEY + KEY_VALUE_SEPARATOR + DEFAULT_HTTP_PORT,
                  WEBSOCKET_PORT_COMMENT,
                  WEBSOCKET_PORT_KEY + KEY_VALUE_SEPARATOR + DEFAULT_WEBSOCKET_PORT
            };
            ProjectFiles.appendLines(portValues, preferencesFile);
         }
         else
         {
            AppLogger.log(Level.SEVERE, "Failure to create preferences file.");
         }
      }
      catch (IOException e)
      {
         ExceptionReporter.reportException(e);
      }
   }

   /**
    * Each port is parsed on its own, so a bad HTTP value does not stop the websocket value from
    * loading.
    */
   private static void loadPorts(Properties preferenceProperties)
   {
      try
      {
         // A missing key gives null, which Integer.valueOf rejects with NumberFormatException; the
         // current port is then kept.
         httpPort = Integer.valueOf(preferenceProperties.getProperty(HTTP_PORT_KEY));
      }
      catch (NumberFormatException e)
      {
         ExceptionReporter.reportException(e);
      }

      try
      {
         websocketPort = Integer.valueOf(preferenceProperties.getProperty(WEBSOCKET_PORT_KEY));
      }
      catch (NumberFormatException e)
      {
         ExceptionReporter.reportException(e);
      }
   }

   /**
    * reads the port preferences
    * <p>
    * checks if preferences file exists (if not create default config file)
    * keeps the default ports if there is a problem during the loading of the file
    * reports exceptions that are thrown
    */
   public static void loadPreferences()
   {
      File preferencesFile = new File(ApplicationPaths.getSettingsFilePath());

      // On first run the file is created with defaults and not read back, since the defaults are
      // already in memory.
      if (!preferencesFile.exists())
      {
         createDefaultPreferences();
      }

      else
      {
         try (FileInputStream preferencesInputStream = new FileInputStream(preferencesFile))
         {

            Properties preferenceProperties = new Properties();
            preferenceProperties.load(preferencesInputStream);
            loadPorts(preferenceProperties);
         }
         catch (IOException e)
         {
            ExceptionReporter.reportException(e);
         }
      }
   }
}
