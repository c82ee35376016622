package com.dravera.visu.licensing;

/** License Exception to handle wibu / pas license errors. */
public class LicenseException extends Exception {

  /**
   * Stays 0 unless setErrorCode is called. Callers store CodeMeter's last error code here.
   */
  private int errorCode = 0;
  private static final long serialVersionUID = -1643024256448653156L;

  /** Default Constructor */
  public LicenseException() {
    super("Wibu Exception occured.");
  }

  /**
   * Constructor with a message.
   *
   * @param message exception message.
   */
  public LicenseException(String message) {
    super(message);
  }

  /** @return the errorCode */
  public int getErrorCode() {
    return errorCode;
  }

  /** @param errorCode the errorCode to set */
  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }
}
