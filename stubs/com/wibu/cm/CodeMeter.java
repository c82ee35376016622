package com.wibu.cm;

/**
 * Stand-in for the outside dongle runtime (the vendor's Java binding in package com.wibu.cm),
 * which cannot be had here. It always answers as if no dongle were present: it never opens a
 * handle, reports no boxes, no entries and no data, every operation fails, and the last error code
 * is always 201 ("no CmStick"). It can never grant a licence or units.
 *
 * Only the members that LicenseHandler and PasUnitManager call are declared.
 */
public final class CodeMeter {

  /** The error code for "no CmStick found". */
  private static final int NO_STICK = 201;

  private CodeMeter() {
  }

  /** Always 201: there is no dongle. Never 0 and never 266. */
  public static int cmGetLastErrorCode() {
    return NO_STICK;
  }

  /** Always 0: no handle is ever opened. */
  public static long cmAccess(long flags, CMACCESS access) {
    return 0L;
  }

  public static int cmRelease(long handle) {
    return 0;
  }

  /** Always 0 boxes; the array is left untouched. */
  public static int cmGetBoxes(long handle, long ctrl, CMBOXINFO[] boxInfos) {
    return 0;
  }

  /** Always 0 entries; the array is left untouched. */
  public static int cmGetBoxContents(
      long handle, long level, long firmCode, CMBOXINFO boxInfo, CMBOXENTRY[] boxEntries) {
    return 0;
  }

  /** Always 0 entries; the array is left untouched. */
  public static int cmGetInfo(long handle, long ctrl, CMENTRYDATA[] entries) {
    return 0;
  }

  /** Always 0, which the caller treats as failure; the data is left untouched. */
  public static int cmCrypt(long handle, long ctrl, CMCRYPT crypt, byte[] data) {
    return 0;
  }

  /** Always 0, which the caller treats as failure (only 1 means success). */
  public static int cmExecuteRemoteUpdate(
      long handle, long ctrl, byte[] update, byte[] reserved, CMFAS[] fas, IntRef errors) {
    return 0;
  }

  /** Always 0: no events. */
  public static int cmCheckEvents(long ctrl) {
    return 0;
  }

  /** Always 0: nothing is revalidated. */
  public static int cmRevalidateBox(long firmCode, long ctrl) {
    return 0;
  }

  /** Identifies a box. */
  public static class CMBOXINFO {
    public long boxMask;
    public long serialNumber;
  }

  /** A point in time as the runtime reports it. */
  public static class CMTIME {
    public long year;
    public long month;
    public long day;
    public long hours;
    public long minutes;
    public long seconds;

    @Override
    public String toString() {
      return String.format(
          "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hours, minutes, seconds);
    }
  }

  /** One entry (product item) on a box. */
  public static class CMBOXENTRY {
    public long firmCode;
    public long productCode;
    public long unitCounter;
    public CMTIME cmActivationTime = new CMTIME();
  }

  /** Parameters of an access request. */
  public static class CMACCESS {
    public long ctrl;
    public long firmCode;
    public long productCode;
    public CMBOXINFO cmBoxInfo;
  }

  /** Parameters of a crypt operation. */
  public static class CMBASECRYPT {
    public long ctrl;
    public long encryptionCode;
    public long encryptionCodeOptions;
  }

  /** A crypt request; its base part is created with it. */
  public static class CMCRYPT {
    public CMBASECRYPT cmBaseCrypt = new CMBASECRYPT();
  }

  /** One piece of entry data. */
  public static class CMENTRYDATA {
    public long ctrl;
    public byte[] data;
  }

  /** A remote-update selector. */
  public static class CMFAS {
  }

  /** An int passed by reference. */
  public static class IntRef {
  }
}
