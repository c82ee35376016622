package com.dravera.visu.common.constants;

/**
 * Constants for the names of the folders in a project folder.
 *
 */
public final class ProjectFolders
{
   /** The name of the pages folder */
   public static final String PAGES_FOLDER = "pages";

   /** The name of the templates folder */
   public static final String TEMPLATES_FOLDER = "templates";

   /** The name of the variables folder */
   public static final String VARIABLES_FOLDER = "variables";

   /**
    * Disable constructor
    */
   private ProjectFolders()
   {}
}
