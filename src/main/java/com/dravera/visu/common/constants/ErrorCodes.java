package com.dravera.visu.common.constants;

import java.net.HttpURLConnection;

/**
 * Constant class that contains the error codes.
 *
 */
public final class ErrorCodes
{
   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_01 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_02 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_03 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_04 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_05 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_06 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_07 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_08 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_09 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_10 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_11 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_12 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_13 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_14 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_15 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 350 */
   public static final int ERROR_CODE_16 = 350;

   /** Error code 351 */
   public static final int ERROR_CODE_17 = 351;

   /** Error code 352 */
   public static final int ERROR_CODE_18 = 352;

   /** HTTP Error code 401 - Unauthorized */
   public static final int ERROR_CODE_19 = HttpURLConnection.HTTP_UNAUTHORIZED;

   /** HTTP Error code 402 - Payment required */
   public static final int ERROR_CODE_20 = HttpURLConnection.HTTP_PAYMENT_REQUIRED;

   /** HTTP Error code 403 - Forbidden */
   public static final int ERROR_CODE_21 = HttpURLConnection.HTTP_FORBIDDEN;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_22 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_23 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** HTTP Error code 405 - Method not allowed */
   public static final int ERROR_CODE_24 = HttpURLConnection.HTTP_BAD_METHOD;

   /** HTTP Error code 406 - Not acceptable */
   public static final int ERROR_CODE_25 = HttpURLConnection.HTTP_NOT_ACCEPTABLE;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_26 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 450 */
   public static final int ERROR_CODE_27 = 450;

   /** Error code 451 */
   public static final int ERROR_CODE_28 = 451;

   /** Error code 452 */
   public static final int ERROR_CODE_29 = 452;

   /** Error code 453 */
   public static final int ERROR_CODE_30 = 453;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_31 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 490 */
   public static final int ERROR_CODE_32 = 490;

   /** Error code 491 */
   public static final int ERROR_CODE_33 = 491;

   /** Error code 492 */
   public static final int ERROR_CODE_34 = 492;

   /** Error code 493 */
   public static final int ERROR_CODE_35 = 493;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_36 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 460 */
   public static final int ERROR_CODE_37 = 460;

   /** Error code 461 */
   public static final int ERROR_CODE_38 = 461;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_39 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 462 */
   public static final int ERROR_CODE_40 = 462;

   /** HTTP Error code 400 - Bad Request */
   public static final int ERROR_CODE_41 = HttpURLConnection.HTTP_BAD_REQUEST;

   /** Error code 480 */
   public static final int ERROR_CODE_42 = 480;

   /** Error code 481 */
   public static final int ERROR_CODE_43 = 481;

   /** Error code 482 */
   public static final int ERROR_CODE_44 = 482;

   /** Error code 483 */
   public static final int ERROR_CODE_45 = 483;

   /** Error code 484 */
   public static final int ERROR_CODE_46 = 484;

   /** Error code 485 */
   public static final int ERROR_CODE_47 = 485;

   /** Error code 486 */
   public static final int ERROR_CODE_48 = 486;

   /** Error code 487 */
   public static final int ERROR_CODE_49 = 487;

   /**
    * Private constructor forbids use of the class.
    */
   private ErrorCodes()
   {}
}
