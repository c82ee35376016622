package com.dravera.visu.common.constants;

/**
 * This class contains the keys that are used in connection with JSON code.
 *
 */
public final class MessageKeys
{
   /** The key for the header object in a message */
   public static final String HEADER = "header";

   /** The key for the resource defined in a message */
   public static final String RESOURCE = "resource";

   /** The key for the method defined in a message */
   public static final String METHOD = "method";

   /** The key for the version defined in a message */
   public static final String VERSION = "version";

   /** The key for the request id defined in a message */
   public static final String REQUEST_ID = "request_id";

   /** The key for returned data in a message */
   public static final String DATA = "data";

   /** The key for the status of a message */
   public static final String STATUS = "status";

   /** Status code: Success */
   public static final int HTTP_OK = 200;

   /** Status code: Bad request */
   public static final int HTTP_BAD_REQUEST = 400;

   /** The key for the variables in a message */
   public static final String VARIABLES = "variables";

   /** The key for the full qualified variable name */
   public static final String FQVN = "fqvn";

   /** The key for the type */
   public static final String TYPE = "type";

   /** The key for the devices in a message */
   public static final String DEVICES = "devices";

   /** The key for the projects in a message */
   public static final String PROJECTS = "projects";

   /** The key for the visu deployed status of a device */
   public static final String VISU_DEPLOYED = "visudeployed";

   /** The key for the name */
   public static final String NAME = "name";

   /** The key for the visu capable status of a device */
   public static final String VISU_CAPABLE = "visucapable";

   /** The key for the IP of a device */
   public static final String IP = "ip";

   /** The key for the typemap */
   public static final String TYPEMAP = "typemap";

   /** The key for the writable flag */
   public static final String WRITABLE = "writable";

   /**
    * Keys used in JSON messages, named as their constants state.
    */
   public static final String LAST_MESSAGE = "lastMessage";

   public static final String ERROR = "error";

   public static final String KEY = "key";

   public static final String LANG_NAME = "langName";

   public static final String COUNTRY = "country";

   public static final String LOCALE_CODE = "localeCode";

   /**
    * Private constructor forbids the use of this class.
    */
   private MessageKeys()
   {}
}
