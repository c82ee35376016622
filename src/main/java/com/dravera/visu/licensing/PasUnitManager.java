/*
 * Static helpers over the CodeMeter API that list license entries on connected boxes, read their
 * unit counters and product names, check whether a license exists, and decrement units. Most
 * lookups go through getBoxInfos, which enumerates boxes, and getBoxEntries, which gathers a box's
 * entries under the product code and then the firm code from LicenseCodes. Per-product handles
 * come from getHandleForProduct and are released by the method that opened them. The static
 * accessFlags set by setLanSupport is passed to every cmAccess call here, so it must be set before
 * the lookups it should affect.
 */
package com.dravera.visu.licensing;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.logger.AppLogger;
import com.wibu.cm.CodeMeter;
import com.wibu.cm.CodeMeter.CMBOXINFO;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/** The Class PasUnitManager. */
public class PasUnitManager {

  /**
   * Sentinel accepted by createAccess in place of a real firm code; it selects a fixed ctrl value
   * instead of accessFlags and leaves firmCode unset.
   */
  private static final int ANY_FIRM_CODE = -1;

  /**
   * getAllUnitAccounts turns only entries with this product code into accounts, and hasLicense
   * looks for it in the unpaid case.
   */
  public static final int PAS_UNIT_PRODUCT = 4000;

  public static final int PAS_SECONDARY_PRODUCT = 4510;

  public static final int PAS_TERTIARY_PRODUCT = 4520;

  /**
   * Alternative Product Code.
   */
  public static final int PAS_UNIT_PRODUCT_ALT = 4001;

  /**
   * Product code that hasLicense looks for when the paid version is requested.
   */
  public static final int PAS_LAN_PRODUCT = 4112;
  public static final int PAS_TIMED_PRODUCT = 4099;

  /**
   * Shared by every caller because it is static. It starts at 0, and setLanSupport switches it
   * between 0 and 3.
   */
  private static long accessFlags = 0L;

  /** Instantiates a new pas unit manager. */
  private PasUnitManager() {
    // Construct a PasUnitManager
  }

  /**
   * Decrement pasunit.
   *
   * @param decValue the value to be decremented.
   * @param unitAccount the unit account to be decreased.
   * @throws LicenseException Exception retrieving the license.
   */
  public static void decrementUnits(int decValue, UnitAccount unitAccount)
      throws LicenseException {
    // Finds the box by the account's serial number, opens the account's firm and product on that
    // box, then asks cmCrypt to decrement by decValue. It throws LicenseException if no box
    // matches, no handle opens, or cmCrypt returns 0.
    AppLogger.log(Level.INFO, "Start: decrementPASunit()");
    System.out.println("Last error code Before Decrement: " + CodeMeter.cmGetLastErrorCode());
    CMBOXINFO boxInfo = findBoxInfo(unitAccount);

    if (null != boxInfo) {
      // Access the product item of the account on the matching box
      long handle = PasUnitManager.getHandleForProduct(
          unitAccount.getFirmCode(), unitAccount.getProductCode(), boxInfo);

      if (0 == handle) {
        AppLogger.log(Level.SEVERE, "Throwing Exception from decrementPASunit() - 1");
        throw new LicenseException();
      }

      CodeMeter.CMCRYPT cmCrypt = new CodeMeter.CMCRYPT();

      // Decrement the unit counter of the product item.
      cmCrypt.cmBaseCrypt.ctrl = 131072L;

      SecureRandom random = new SecureRandom();

      // Provide a random code for every decrement operation.
      cmCrypt.cmBaseCrypt.encryptionCode = random.nextLong();

      // Encode Unit Value to be Decremented...
      long optionCode = 0;
      // Only the low 14 bits of decValue are kept, since 0x3fff is 16383: 5 stays 5, 16385 becomes
      // 1, and -1 becomes 16383.
      optionCode |= decValue & 0x3fffL;
      cmCrypt.cmBaseCrypt.encryptionCodeOptions = optionCode;
      byte[] cryptBin = new byte[16];

      int ret =
          CodeMeter.cmCrypt(
              handle,
              0L,
              cmCrypt,
              cryptBin);
      // A return of 0 counts as failure; the handle is released before the exception is thrown.
      if (0 == ret) {
        String errorMessage = "Failed to decrement License: " + CodeMeter.cmGetLastErrorCode();
        System.err.println(errorMessage);
        CodeMeter.cmRelease(handle);
        AppLogger.log(
            Level.SEVERE,
            "Throwing Exception from decrementPASunit() - 2" + " Message:" + errorMessage);
        throw new LicenseException(errorMessage);
      }

      CodeMeter.cmRelease(handle);
      AppLogger.log(Level.INFO, "End: decrementPASunit()");

    } else {
      AppLogger.log(Level.SEVERE, "Throwing Exception from decrementPASunit() - 3");
      throw new LicenseException("Could not find CmBoxInfo to match License.");
    }
  }

  /**
   * Delegates to LicenseCodes, so the result follows its license debug setting.
   */
  protected static int getDefaultProductCode() {

    return LicenseCodes.getProductCode();

  }

  /**
   * Passes a fixed value to cmCheckEvents and returns its result unchanged.
   */
  public int checkEvents() {
    return CodeMeter.cmCheckEvents(37L);
  }

  /**
   * Scans every box and its entries, rebuilding each entry's key with UnitAccount.formatKey, and
   * returns the unit counter of the first entry whose key equals the argument. A key from
   * UnitAccount.getKey matches only because getAllUnitAccounts stored the same
   * cmActivationTime.toString() form. Returns 0 when nothing matches, so a missing account and an
   * empty counter look the same.
   */
  public long getUnitCountForProduct(String key) {
    AppLogger.log(Level.INFO, "Start: getPASunitForProduct()");
    long value = 0;
    CodeMeter.CMBOXINFO[] boxInfos = getBoxInfos();
    // for each key (serial number)
    boxLoop:
    for (CMBOXINFO boxInfo : boxInfos) {
      ArrayList<CodeMeter.CMBOXENTRY> boxEntries = new ArrayList<>();
      // If reading one box's entries fails, the failure is reported and the list stays empty, so
      // the scan goes on to the next box.
      try {
        boxEntries = getBoxEntries(boxInfo);
      } catch (LicenseException e) {
        ExceptionReporter.reportException(e);
      }

      for (CodeMeter.CMBOXENTRY entry : boxEntries) {
        if (entry != null) {
          String entryKey = UnitAccount.formatKey(
              boxInfo.serialNumber,
              entry.cmActivationTime.toString(),
              entry.firmCode,
              entry.productCode);
          if (entryKey.equals(key)) {
            value = entry.unitCounter;
            // The labeled break leaves both loops at the first match; equal keys on later boxes
            // are ignored.
            break boxLoop;
          }
        }
      }
    }
    AppLogger.log(Level.INFO, "End: getPASunitForProduct()");
    return value;
  }

  /**
   * Builds one UnitAccount per entry whose product code is PAS_UNIT_PRODUCT and whose firm code
   * matches one of the two LicenseCodes values. With lanSupport, entries whose product name is
   * null or empty are dropped. A LicenseException from any box stops the whole scan; it is
   * reported, and the accounts gathered so far are returned.
   */
  public static List<UnitAccount> getAllUnitAccounts(boolean lanSupport) {
    AppLogger.log(Level.INFO, "Start: getAllPASUnitAccounts()");

    List<UnitAccount> accounts = new ArrayList<>();
    try {
      CMBOXINFO[] boxInfos = getBoxInfos();
      if (boxInfos == null || boxInfos.length == 0) {
        return accounts;
      }

      for (int i = 0; i < boxInfos.length; i++) {
        List<CodeMeter.CMBOXENTRY> entries = getBoxEntries(boxInfos[i]);

        for (CodeMeter.CMBOXENTRY entry : entries) {
          boolean pasEntries = false;
          boolean orFirm = (entry.firmCode == LicenseCodes.getFirmCode());
          // entry.firmCode is compared with both the firm code and the product code from
          // LicenseCodes. These are the two values getBoxEntries passes as the firm code of its
          // lookups.
          boolean orProduct = (entry.firmCode == LicenseCodes.getProductCode());

          if (entry.productCode == PAS_UNIT_PRODUCT) {
            pasEntries = true;
          }
          if ((pasEntries) && (orFirm || orProduct)) {
            boolean validAccount = true;
            // create an account
            UnitAccount account = new UnitAccount();
            account.setSerialNumber(boxInfos[i].serialNumber);

            // The type depends only on orFirm: a firm-code match gives TYPE_USB, and anything else
            // gives TYPE_DISK.
            account.setLicenseType(getUnitType(account, orFirm));

            // readProductName opens and releases its own handle, so LAN support adds one cmAccess
            // call per matching entry.
            if (lanSupport) {
              // get the product name
              String productName =
                  readProductName(entry.firmCode, entry.productCode, boxInfos[i], orFirm);

              if (productName == null || productName.isEmpty()) {
                validAccount = false; // don't show accounts with null product
                // names
              } else {
                account.setProductName(productName);
              }
            }

            account.setBoxMask(boxInfos[i].boxMask);
            account.setUnitCounter(entry.unitCounter);

            account.setFirmCode(entry.firmCode);
            account.setProductCode(entry.productCode);
            // This string form feeds getKey and must equal what getUnitCountForProduct rebuilds.
            // The numeric fields set next feed getRemainingDays.
            account.setActivationTime(entry.cmActivationTime.toString());
            account.setActivationValues(
                entry.cmActivationTime.year,
                entry.cmActivationTime.month,
                entry.cmActivationTime.day,
                entry.cmActivationTime.hours,
                entry.cmActivationTime.minutes,
                entry.cmActivationTime.seconds);
            if (validAccount) {
              accounts.add(account);
            }
          }
        }
      }
    } catch (LicenseException e) {
      ExceptionReporter.reportException(e);
    }
    AppLogger.log(Level.INFO, "End: getAllPASUnitAccounts()");
    return accounts;
  }

  /**
   * Starts from an empty string, so the TYPE_DISK branch runs only when orFirm was false.
   */
  private static String getUnitType(UnitAccount account, boolean orFirm) {
    String type = "";
    // if the firm code matched, it's USB
    if (orFirm) {
      type = UnitAccount.TYPE_USB;
    }
    // if still blank, it's a Disk
    if (type.isEmpty()) {
      type = UnitAccount.TYPE_DISK;
    }
    return type;
  }

  /**
   * Returns the first enumerated box whose serial number equals the account's, or null when no
   * boxes are found or none matches.
   */
  private static CMBOXINFO findBoxInfo(UnitAccount unitAccount) {
    CMBOXINFO boxInfo = null;
    CMBOXINFO[] boxInfos = getBoxInfos();
    if (boxInfos == null || boxInfos.length == 0) {
      // No box infos found
      return boxInfo;
    }

    // now search
    for (CMBOXINFO entry : boxInfos) {
      if (entry.serialNumber == unitAccount.getSerialNumber()) {
        boxInfo = entry;
        break;
      }
    }

    return boxInfo;
  }

  /**
   * Opens a handle for the firm and product on the given box and reads its entry data with
   * cmGetInfo's count-then-fill pattern. It returns the first entry whose low 15 ctrl bits equal
   * 1024, decoded as UTF-16LE. Returns null when no handle opens, and an empty string when no
   * entry matches or decoding fails.
   */
  private static String readProductName(
      long firmCode, long productCode, CMBOXINFO boxInfo, boolean orFirm) {
    long lastError = CodeMeter.cmGetLastErrorCode();
    long handle = getHandleForProduct(firmCode, productCode, boxInfo);
    lastError = CodeMeter.cmGetLastErrorCode();

    if (0 == handle) {
      return null;
    }
    String productName = "";
    boolean found = false;
    CodeMeter.CMENTRYDATA[] aProductEntry = new CodeMeter.CMENTRYDATA[0];
    // A zero-length array asks only for the count. The second call then fills an array of that
    // size, and its return value replaces nrCount, which bounds the loop below.
    int nrCount = CodeMeter.cmGetInfo(handle, 4L, aProductEntry);
    if (nrCount == 0) {
      // An Error occured while
      // reading the Text
      // Attribute (209 is not reported)
      if (CodeMeter.cmGetLastErrorCode()
          != 209) {
        String message = "Error " + CodeMeter.cmGetLastErrorCode() + " in CmGetInfo(CodeMeter.CM_GEI_ENTRYDATA)";
        AppLogger.log(Level.SEVERE, message);
      }
    } else {
      // Retrieve names of items (features)
      aProductEntry = new CodeMeter.CMENTRYDATA[nrCount];
      nrCount = CodeMeter.cmGetInfo(handle, 4L, aProductEntry);
    }

    for (int j = 0; j < nrCount; j++) {
      // Search for the text attribute
      switch ((int) (aProductEntry[j].ctrl & 0x7fffL)) {
        // Matching happens after masking with 0x7fff: a ctrl of 0x8400 masks to 0x0400, which is
        // 1024, so it matches.
        case 1024:
          try {
            productName = new String(aProductEntry[j].data, "UTF-16LE");
            found = true;
            break;
          } catch (UnsupportedEncodingException e) {
            ExceptionReporter.reportException(e);
            AppLogger.log(Level.SEVERE, "Failed to get product text for the license. " + e.getMessage());
          }
          break;

        default:
          break;
      }
      // The break inside the case only leaves the switch; this flag is what stops the for loop.
      if (found) {
        break;
      }
    }

    // The handle is released whether or not a name was found.
    CodeMeter.cmRelease(handle);
    return productName;
  }

  /**
   * Opens a subsystem handle with the shared accessFlags, calls cmGetBoxes with a null array to
   * get the count, then fills an array of that size. Returns an empty array, never null, when
   * access fails or no box is reported.
   */
  private static CMBOXINFO[] getBoxInfos() {
    CMBOXINFO[] boxInfos = new CMBOXINFO[0];

    // Prepare access to the sub system
    CodeMeter.CMACCESS aClientAccess = new CodeMeter.CMACCESS();
    aClientAccess.ctrl = 524288L;

    long handle = CodeMeter.cmAccess(accessFlags, aClientAccess);
    if (0 != handle) {
      // Request all CmSticks
      int errorCode = CodeMeter.cmGetBoxes(handle, 0L, null);
      if (errorCode > 0) {
        boxInfos = new CMBOXINFO[errorCode];
        int realGetBoxes = CodeMeter.cmGetBoxes(handle, 0L, boxInfos);

        // Extract serial numbers
        StringBuffer[] aBoxes = new StringBuffer[realGetBoxes];
        for (int i = 0; i < Math.min(aBoxes.length, realGetBoxes); i++) {
          aBoxes[i] = new StringBuffer(boxInfos[i].boxMask + "-" + boxInfos[i].serialNumber);
        }
      }

      // Release access
      CodeMeter.cmRelease(handle);
    }

    return boxInfos;
  }

  /**
   * Gathers the box's entries in two passes, first with the product code and then with the firm
   * code from LicenseCodes. Each code is passed as the firm code to getBoxContents through its own
   * handle, which is released right after. Product-code entries come first in the result, and a
   * pass whose handle is 0 adds nothing.
   */
  private static ArrayList<CodeMeter.CMBOXENTRY> getBoxEntries(CMBOXINFO boxInfo)
      throws LicenseException {

    ArrayList<CodeMeter.CMBOXENTRY> boxEntries = new ArrayList<>();

    // first look for Product Code
    long handle = getAccessHandle(LicenseCodes.getProductCode());
    CodeMeter.CMBOXENTRY[] boxEntries_product = new CodeMeter.CMBOXENTRY[0];
    if (handle != 0) {
      boxEntries_product = getBoxContents(LicenseCodes.getProductCode(), handle, boxInfo);
      CodeMeter.cmRelease(handle);
    }

    // now check for FirmCode
    handle = getAccessHandle(LicenseCodes.getFirmCode());
    CodeMeter.CMBOXENTRY[] boxEntries_firm = new CodeMeter.CMBOXENTRY[0];
    if (handle != 0) {
      boxEntries_firm = getBoxContents(LicenseCodes.getFirmCode(), handle, boxInfo);
      CodeMeter.cmRelease(handle);
    }

    boxEntries.addAll(Arrays.asList(boxEntries_product));
    boxEntries.addAll(Arrays.asList(boxEntries_firm));

    return boxEntries;
  }

  /**
   * Calls cmGetBoxContents twice. The first call, with a three-slot array, returns the needed
   * count; the second fills an array of exactly that size, so a count of 0 yields an empty array.
   */
  private static CodeMeter.CMBOXENTRY[] getBoxContents(
      long firmCode, long handle, CMBOXINFO boxInfo) throws LicenseException {
    CodeMeter.CMBOXENTRY[] boxEntries = new CodeMeter.CMBOXENTRY[3];
    int detailLevel = 3;
    // First call determines the number of entries
    int needed = CodeMeter.cmGetBoxContents(handle, detailLevel, firmCode, boxInfo, boxEntries);
    boxEntries = new CodeMeter.CMBOXENTRY[needed];
    if (handle != 0) {
      CodeMeter.cmGetBoxContents(handle, detailLevel, firmCode, boxInfo, boxEntries);
    }
    return boxEntries;
  }

  /**
   * Tries to open one fixed product with no box restriction. It uses PAS_LAN_PRODUCT when
   * isPaidVersion is true and PAS_UNIT_PRODUCT otherwise, both under the product code from
   * LicenseCodes. The handle is released at once, so only whether it could be opened is reported.
   */
  protected static boolean hasLicense(boolean isPaidVersion) {
    int previousError = 0;
    long handle;
    if (isPaidVersion) {
      handle =
          PasUnitManager.getHandleForProduct(
              PasUnitManager.getDefaultProductCode(), PAS_LAN_PRODUCT, null);
    } else {
      handle =
          PasUnitManager.getHandleForProduct(LicenseCodes.getProductCode(), PAS_UNIT_PRODUCT, null);
    }

    boolean found = handle != 0;

    CodeMeter.cmRelease(handle);
    return found;
  }

  /**
   * Builds the request with createAccess and opens it using the shared accessFlags. Callers treat
   * a returned 0 as failure and release any nonzero handle.
   */
  private static long getAccessHandle(long firmCode) {
    AppLogger.log(Level.INFO, "Start: getHandle(firmCode)");
    CodeMeter.CMACCESS cmAccess = createAccess(firmCode);
    long handle = CodeMeter.cmAccess(accessFlags, cmAccess);

    AppLogger.log(Level.INFO, "End: getHandle()");
    return handle;
  }

  /**
   * Opens a handle limited to one firm and product code, and also to one box when boxInfo is
   * non-null. A null boxInfo leaves the box field at its default. The caller must release a
   * nonzero handle.
   */
  protected static long getHandleForProduct(long firmCode, long productCode, CMBOXINFO boxInfo) {
    AppLogger.log(Level.INFO, "Start: getHandle(firmCode, productCode, boxInfo)");

    long handle = 0;
    CodeMeter.CMACCESS cmAccess = new CodeMeter.CMACCESS();
    cmAccess.ctrl = 65792L;
    cmAccess.firmCode = firmCode;
    cmAccess.productCode = productCode;
    if (boxInfo != null) {
      cmAccess.cmBoxInfo = boxInfo;
    }
    handle = CodeMeter.cmAccess(accessFlags, cmAccess);
    AppLogger.log(Level.INFO, "End: getHandle(firmCode, productCode, boxInfo)");
    return handle;
  }

  /**
   * ANY_FIRM_CODE gives ctrl 524288 with no firm code. Any other value becomes the firm code, with
   * ctrl taken from the shared accessFlags.
   */
  private static CodeMeter.CMACCESS createAccess(long accessType) {
    CodeMeter.CMACCESS access = new CodeMeter.CMACCESS();

    if (accessType == ANY_FIRM_CODE) {
      access.ctrl = 524288L;
    } else {
      access.ctrl = accessFlags;
      access.firmCode = accessType;
    }

    return access;
  }

  /**
   * Sets the static accessFlags read by every later cmAccess call in this class, so the change
   * affects all callers at once.
   */
  public static void setLanSupport(boolean lanSupport) {
    AppLogger.log(Level.INFO, "Start: setLANSupport(includeLANSupport)");
    if (lanSupport) {
      accessFlags = 3L;
    } else {
      accessFlags = 0L;
    }

    AppLogger.log(Level.INFO, "LAN support? " + lanSupport);
    AppLogger.log(Level.INFO, "End: setLANSupport(includeLANSupport)");
  }

  /**
   * Passes the product code from LicenseCodes, held in a variable named firmCode, as the first
   * argument to cmRevalidateBox, and ignores the result.
   */
  public static void validateLicenses2() {
    AppLogger.log(Level.INFO, "Start: validateLicenses()");

    long firmCode = LicenseCodes.getProductCode();
    CodeMeter.cmRevalidateBox(firmCode, 0);

    AppLogger.log(Level.INFO, "End: validateLicenses()");
  }
}
