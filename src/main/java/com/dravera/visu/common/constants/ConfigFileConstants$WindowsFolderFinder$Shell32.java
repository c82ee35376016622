/*
 * JNA binding for SHGetFolderPath, plus the buffer length and success value the Windows folder
 * lookup uses to size its buffer and test the result.
 */
package com.dravera.visu.common.constants;

import com.sun.jna.Library;

/**
 * JNA Wrapper for shell32.dll
 */
interface ConfigFileConstants$WindowsFolderFinder$Shell32 extends Library
{
   public static final int MAX_PATH = 260;

   public static final int S_OK = 0;

   public static final int SHGFP_TYPE_CURRENT = 0;

   int SHGetFolderPath(WindowHandle hwndOwner, int nFolder, NativeHandle hToken, int dwFlags,
         char[] pszPath);
}
