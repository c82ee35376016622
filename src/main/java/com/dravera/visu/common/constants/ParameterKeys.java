package com.dravera.visu.common.constants;

/**
 * This class contains the keys of the parameters used in messages.
 *
 */
public final class ParameterKeys
{
   /** Key for the UUID of a project */
   public static final String PROJECT_UUID = "projectUUID";

   /** Key for the UUID of an image */
   public static final String IMAGE_UUID = "imageUUID";

   /** Key for the UUID of a language */
   public static final String LANGUAGE_UUID = "languageUUID";

   /** Key for the UUID of a container */
   public static final String CONTAINER_UUID = "containerUUID";

   /** Key for the UUID of a tile */
   public static final String TILE_UUID = "tileUUID";

   /** Key for the UUID of a property */
   public static final String PROPERTY_UUID = "propertyUUID";

   /** Key for the UUID of a visu variable */
   public static final String VISU_VARIABLE_UUID = "visuVariableUUID";

   /** Key for the UUID of a system variable */
   public static final String SYSTEM_VARIABLE_UUID = "systemVariableUUID";

   /** Key for the UUID of a paste */
   public static final String PASTE_UUID = "pasteUUID";

   /** Key for the UUID of a state */
   public static final String STATE_UUID = "stateUUID";

   /** Key for the UUID of a display */
   public static final String DISPLAY_UUID = "displayUUID";

   /** Key for the UUID of a download */
   public static final String DOWNLOAD_UUID = "downloadUUID";

   /** Key for the UUID of a dataset */
   public static final String DATASET_UUID = "datasetUUID";

   /** Key for the UUID of a MRU entry */
   public static final String MRU_UUID = "mruUUID";

   /** Key for the locale of the tool */
   public static final String TOOL_LOCALE = "toolLocale";

   /** KEY for UUID of user */
   public static final String USER_UUID = "userUUID";

   /** Key for the sample project selection */
   public static final String SAMPLE_PROJECT = "sampleProject";

   /** Key for a ignore flag */
   public static final String IGNORE = "ignore";

   /** The key for the tile definition */
   public static final String TILE_DEFINITION = "tileDefinition";

   /** Key for the IP */
   public static final String IP = "ip";

   /** Key for the websocket port */
   public static final String WEBSOCKET_PORT = "websocketPort";

   /** Key for the HTTP port */
   public static final String HTTP_PORT = "httpPort";

   /** Key for the log level */
   public static final String LEVEL = "level";

   /**
    * The remaining keys name message parameters as their constant names state.
    */
   public static final String MESSAGE = "message";

   public static final String PATH = "path";

   public static final String FILE_CONTENTS = "fileContents";

   public static final String TEMPLATE_PREFIX = "templatePrefix";

   public static final String PATHS = "paths";

   public static final String NEW_IMAGE_NAME = "newImageName";

   public static final String PAGE_PREFIX = "pagePrefix";

   public static final String UUIDS = "uuids";

   public static final String PROJECT_DIRECTORY = "projectDirectory";

   public static final String USERS_DEFAULT_PROJECT_DIRECTORY = "usersDefaultProjectDirectory";

   public static final String PROJECT_NAME = "projectName";

   public static final String NAME_PREFIX = "namePrefix";

   public static final String HELP_FILE = "helpFile";

   public static final String HELP_SECTION = "helpSection";

   public static final String COPY_OF_PREFIX = "copyOfPrefix";

   public static final String DIRECTORY = "directory";

   public static final String NAME = "name";

   public static final String PERFORM_TEST = "performTest";

   public static final String TOOL_AVAILABLE_LANGUAGES = "toolAvailableLanguages";

   public static final String RESOURCE_PACK_LOG = "resourcePackLog";

   /**
    * Both keys are parameter names in messages, like the ones above.
    */
   public static final String LOCALE = "locale";
   public static final String SERVER_LICENSING = "serverLicensing";

   /**
    * Private constructor forbids use of the class.
    */
   private ParameterKeys()
   {}
}
