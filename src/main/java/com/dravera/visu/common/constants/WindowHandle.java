package com.dravera.visu.common.constants;

/**
 * Represents the Window Handle. The actual functionality for this object is
 * inherited from the NativeHandle class.
 */
@SuppressWarnings("serial")
public class WindowHandle extends NativeHandle
{
   /**
    * Holds the same object as finder in the superclass.
    */
   final ConfigFileConstants.WindowsFolderFinder finder2;
   
   /**
    * Creates the handle object.
    */
   protected WindowHandle( ConfigFileConstants.WindowsFolderFinder wff )
   {
      // The finder is passed on to and also kept by NativeHandle.
      super(wff);
      finder2 = wff;
   }
}
