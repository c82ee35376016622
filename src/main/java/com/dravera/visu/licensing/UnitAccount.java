/*
 * Holds one license entry read from a box: serial number, box mask, firm and product codes, unit
 * counter, license type, product name and activation time. Its string builders produce display
 * labels and the colon-separated key that PasUnitManager.getUnitCountForProduct rebuilds to find
 * the entry's counter again. formatKey must therefore stay in step with that method.
 */
package com.dravera.visu.licensing;

import java.util.Calendar;

public class UnitAccount {

  public static final String TYPE_USB = "USB";
  public static final String TYPE_EMERGENCY = "Emergency";
  public static final String TYPE_DISK_TIME_LIMITED = "Disk (Time Limited)";
  public static final String TYPE_USB_TIME_LIMITED = "USB (Time Limited)";
  public static final String TYPE_DISK = "Disk";

  /**
   * Shared by formatKey and formatActivation.
   */
  public static final String KEY_SEPARATOR = ":";

  private String productName = "";
  private long unitCounter;
  private long firmCode = 0;
  private long serialNumber;
  private String licenseType;
  private long productCode;
  private String activationTime;
  private long boxMask;

  /**
   * Null until setActivationValues runs; getRemainingDays returns null while it is null.
   */
  private long[] activationValues = null;

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  /**
   * Joins the product name and license type with a space; an empty name with type USB gives "
   * USB".
   */
  public String getLabel() {
    return getProductName() + " " + getLicenseType();
  }

  public String getFullLabel() {
    StringBuilder sb = new StringBuilder();
    sb.append(getLabel());
    sb.append(" - ");
    sb.append(getSerialNumber());
    return sb.toString();
  }

  /**
   * Same boxMask-serialNumber form as the box strings built during enumeration, e.g. mask 3 and
   * serial 1234 give 3-1234.
   */
  public String getBoxKey() {
    return getBoxMask() + "-" + getSerialNumber();
  }

  public String getKey() {
    return formatKey(
        getSerialNumber(), getActivationTime(), getFirmCode(), getProductCode());
  }

  /**
   * Joins the four values with KEY_SEPARATOR: serial 1234, time T, firm 10 and product 4000 give
   * 1234:T:10:4000. Callers compare keys only for equality.
   */
  public static String formatKey(
      long serialNumber, String activationTime, long firmCode, long productCode) {
    return serialNumber
        + KEY_SEPARATOR
        + activationTime
        + KEY_SEPARATOR
        + firmCode
        + KEY_SEPARATOR
        + productCode;
  }

  /**
   * Joins the six fields in order from year to seconds with no zero padding, so 5 minutes prints
   * as 5.
   */
  public static String formatActivation(
      long year, long month, long day, long hours, long minutes, long seconds) {
    return year + KEY_SEPARATOR + month + KEY_SEPARATOR + day
        + KEY_SEPARATOR + hours + KEY_SEPARATOR + minutes + KEY_SEPARATOR + seconds;
  }

  public void setSerialNumber(long sn) {
    this.serialNumber = sn;
  }

  public long getSerialNumber() {
    return this.serialNumber;
  }

  public long getUnitCounter() {
    return unitCounter;
  }

  public void setUnitCounter(long unitCount) {
    unitCounter = unitCount;
  }

  /** @param firmCode the firmCode to set */
  public void setFirmCode(long firmCode) {
    this.firmCode = firmCode;
  }

  /** @return the firmCode */
  public long getFirmCode() {
    return firmCode;
  }

  /**
   * Returns only the product name, which is empty until setProductName runs.
   */
  @Override
  public String toString() {
    return productName;
  }

  /** @return the type */
  public String getLicenseType() {
    return licenseType;
  }

  /** @param type the type to set */
  public void setLicenseType(String type) {
    licenseType = type;
  }

  /** @return the productCode */
  public long getProductCode() {
    return productCode;
  }

  /** @param productCode the productCode to set */
  public void setProductCode(long productCode) {
    this.productCode = productCode;
  }

  /** @param activationTime the activationTime to set */
  public void setActivationTime(String activationTime) {
    this.activationTime = activationTime;
  }

  /** @return the activationTime */
  public String getActivationTime() {
    return activationTime;
  }

  private long[] getActivationValues() {
    return activationValues;
  }

  public void setActivationValues(
      long year, long month, long day, long hours, long minutes, long seconds) {
    activationValues = new long[] {year, month, day, hours, minutes, seconds};
  }

  /** @return the boxMask */
  public long getBoxMask() {
    return boxMask;
  }

  /** @param boxMask the boxMask to set */
  public void setBoxMask(long boxMask) {
    this.boxMask = boxMask;
  }

  /**
   * Sets a Calendar from the stored year, month, day, hour and minute, leaving seconds out.
   * Returns the whole days between now and that moment as a string, clamped at 0. The stored month
   * goes straight into Calendar.set, which counts months from 0.
   */
  public String getRemainingDays() {
    String remainingDays = null;
    int year = 0;
    int month = 1;
    int day = 2;
    int hours = 3;
    int minutes = 4;

    long[] activation = getActivationValues();

    if (activation != null) {
      Calendar now = Calendar.getInstance();
      Calendar end = Calendar.getInstance();
      end.set(
          (int) activation[year],
          (int) activation[month],
          (int) activation[day],
          (int) activation[hours],
          (int) activation[minutes]);

      long timeUntilEnd = end.getTimeInMillis() - now.getTimeInMillis();
      // Integer division truncates toward zero: 36 hours left is 129600000 ms, which divides to 1
      // day.
      long days = (timeUntilEnd / (24 * 60 * 60 * 1000));

      // An end time in the past gives a negative count, which is reported as 0.
      if (days < 0) {
        days = 0;
      }
      remainingDays = days + "";
    }
    return remainingDays;
  }
}
