package com.dravera.visu.common.constants;

import com.sun.jna.PointerType;

/**
 * Represents a native handle. WindowHandle is a subclass that represents the
 * handle of a window.
 */
@SuppressWarnings("serial")
public class NativeHandle extends PointerType
{
   /**
    * A JNA pointer type; the fields passed in findFolder are null, so these handles are never
    * constructed there.
    */
   final ConfigFileConstants.WindowsFolderFinder finder;

   /**
    * Creates the handle.
    */
   protected NativeHandle( ConfigFileConstants.WindowsFolderFinder wff )
   {
      finder = wff;
   }
}
