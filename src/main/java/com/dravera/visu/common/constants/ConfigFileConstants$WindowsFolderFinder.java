package com.dravera.visu.common.constants;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Little helper class to query certain folders on Windows OS
 */
public class ConfigFileConstants$WindowsFolderFinder
{
   /**
    * Folder identifiers passed to SHGetFolderPath.
    */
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
      // Unicode mappings make the char[] buffer receive wide characters.
      options.put(Library.OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
      options.put(Library.OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);

      // Load the shell32 library.
      ConfigFileConstants$WindowsFolderFinder$Shell32 shell = (ConfigFileConstants$WindowsFolderFinder$Shell32) Native
            .loadLibrary("shell32", ConfigFileConstants$WindowsFolderFinder$Shell32.class, options);

      // The library is loaded before this check, so the check does not guard that load.
      if (Platform.isWindows())
      {
         int result;
         WindowHandle windowHandle = null;
         int csidl = folderNumber;
         NativeHandle nativeHandle = null;
         int flags = 0;

         // Sized to MAX_PATH so the longest classic path plus terminator fits.
         char[] pszPath = new char[ConfigFileConstants$WindowsFolderFinder$Shell32.MAX_PATH];
         result = shell.SHGetFolderPath(windowHandle, csidl, nativeHandle, flags, pszPath);

         if (ConfigFileConstants$WindowsFolderFinder$Shell32.S_OK == result)
         {
            // Any failure result falls through and returns null.
            String startup = new String(pszPath);
            // Truncate the path at the terminating null character.
            startup = startup.substring(0, startup.indexOf('\0'));
            return startup;
         }
      }

      return null;
   }
}
