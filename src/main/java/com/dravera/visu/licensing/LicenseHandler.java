/*
 * Wraps CodeMeter calls for three separate jobs: applying a remote license update read from a
 * stream, requesting activation data and saving it to a file, and finding a connected box by its
 * box mask. Each job either opens a handle or receives one. After a failed call it reads
 * CodeMeter's last error code to build console output or a LicenseException. The methods share no
 * state.
 */
package com.dravera.visu.licensing;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.wibu.cm.CodeMeter;
import com.wibu.cm.CodeMeter.CMBOXINFO;
import com.wibu.cm.CodeMeterAct;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class contains functionality for the communication with the WIBU License dongle.
 */
public class LicenseHandler {
  // Error code that is not treated as a failure of the license update.
  private static final int BENIGN_ERROR_CODE = 266;

  /**
   * Reads the whole stream into a byte array, then sends it as one update to cmExecuteRemoteUpdate
   * on the given handle. A result other than 1 releases the handle and throws, unless the last
   * error code is 0 or BENIGN_ERROR_CODE; in that case true is still returned. So true means
   * either success or a tolerated error.
   */
  protected boolean applyLicenseUpdate(InputStream wibuFirmCodeInputStream, long accessHandle)
      throws LicenseException {
    byte[] wibuFirmCode = null;

    try {
      ByteArrayOutputStream firmCodeData = new ByteArrayOutputStream();
      int input;
      long firmCodeSum = 0;
      while ((input = wibuFirmCodeInputStream.read()) != -1) {
        firmCodeSum += input;
        firmCodeData.write(input);
      }
      wibuFirmCode = firmCodeData.toByteArray();
    } catch (IOException e) {
      ExceptionReporter.reportException(e);
      throw new LicenseException("Error reading license information file from jar");
    }

    // Check to make sure we have access to the CodeMeter system.
    if (0 == accessHandle) {
      // A zero handle means there is no CodeMeter access. The stream has already been fully
      // consumed by this point, and the last error code goes into both the message and the
      // exception's error code.
      LicenseException licEx =
          new LicenseException("Wibu license exception:" + CodeMeter.cmGetLastErrorCode());
      licEx.setErrorCode(CodeMeter.cmGetLastErrorCode());
      throw licEx;
    }

    // Prepare FirmUpdate Selector/Tickets arrays with data to send to
    // cmExecuteRemoteUpdate
    CodeMeter.CMFAS[] cmfas = new CodeMeter.CMFAS[1];
    cmfas[0] = new CodeMeter.CMFAS();

    // Prepare FASWriteUpdate Result Areas
    CodeMeter.IntRef fasTicketErrors = new CodeMeter.IntRef();

    // Write the FirmUpdate License Update with information from the wibuFirmCode
    // file
    int firmErrorCode =
        CodeMeter.cmExecuteRemoteUpdate(
            accessHandle, 1, wibuFirmCode, null, cmfas, fasTicketErrors);

    if (1 != firmErrorCode) {
      CodeMeter.cmRelease(accessHandle);

      // The last error code replaces the call's return value here. The benign check and the
      // exception's error code therefore use CodeMeter's error number, not the result of
      // cmExecuteRemoteUpdate.
      firmErrorCode = CodeMeter.cmGetLastErrorCode();
      if (firmErrorCode != BENIGN_ERROR_CODE && firmErrorCode != 0) {
        LicenseException licEx =
            new LicenseException(
                "Wibu license exception ("
                    + CodeMeter.cmGetLastErrorCode()
                    + ") . Please ensure the latest CodeMeter Runtime is installed. "
                    + "Error code: "
                    + CodeMeter.cmGetLastErrorCode());
        licEx.setErrorCode(firmErrorCode);
        throw licEx;
      }
    }

    return true;
  }

  /**
   * Asks CodeMeterAct for activation data on a handle the caller supplies. A non-empty result is
   * written to PASLicense.wibuCmRaC; otherwise only the last error code is printed. Nothing is
   * returned to the caller.
   */
  protected void requestActivation(long handle) {
    // Request activation data from the CodeMeter system
    CodeMeterAct CMActEngine = new CodeMeterAct();
    CodeMeterAct.CMACTREQUEST CMActRequest = new CodeMeterAct.CMACTREQUEST();
    byte[] CMAct_localLIC =
        CMActEngine.cmActLicenseControl(
            handle, 25L, CMActRequest);
    if (null != CMAct_localLIC && CMAct_localLIC.length > 0) {
      System.out.println(
          "CmActLicenseControl(CM_GF_ACT_REQUEST) successful. Handle: " + handle);
      // Write .wibuCmRaC file
      writeLicenseFile(CMAct_localLIC);
    } else {
      int ret = CodeMeter.cmGetLastErrorCode();
      System.out.println("Error Code: " + ret);
    }
  }

  /**
   * Writes the bytes to PASLicense.wibuCmRaC in the current working directory, replacing any
   * existing file. An IOException is only reported, so the caller gets no failure signal.
   */
  private void writeLicenseFile(byte[] licenseData) {
    File licenseFile = new File("PASLicense.wibuCmRaC");
    try {
      FileOutputStream out = new FileOutputStream(licenseFile);
      out.write(licenseData);
      out.close();
    } catch (IOException e) {
      ExceptionReporter.reportException(e);
    }
  }

  /**
   * Opens its own subsystem handle and calls cmGetBoxes with a null array to get the box count. It
   * then fills an array of that size and returns the first box whose boxMask, not serialNumber,
   * equals the argument. Returns null when access fails, no box is reported or none matches.
   */
  protected CMBOXINFO findBoxInfo(long selectedSerialNumber) {
    CMBOXINFO matchingBox = null;
    StringBuffer[] aBoxes = null;

    // Prepare access to the sub system
    CodeMeter.CMACCESS aClientAccess = new CodeMeter.CMACCESS();
    aClientAccess.ctrl = 524288L;
    long handle = CodeMeter.cmAccess(0, aClientAccess);
    if (0 == handle) {
      System.out.println("Error in CmAccess: " + CodeMeter.cmGetLastErrorCode());
      return matchingBox;
    }

    System.out.println("Subsystem Access successful. Handle: " + handle);
    // Request all CmSticks
    int errorCode = CodeMeter.cmGetBoxes(handle, 4L, null);
    // Despite its name, a positive value from the counting call is the number of boxes; zero or
    // less goes to the error branch.
    if (errorCode > 0) {
      CMBOXINFO[] aCmBoxInfo = new CMBOXINFO[errorCode];

      int realGetBoxes =
          CodeMeter.cmGetBoxes(handle, 4L, aCmBoxInfo);

      // Extract serial numbers
      aBoxes = new StringBuffer[realGetBoxes];
      for (int i = 0; i < Math.min(aBoxes.length, realGetBoxes); i++) {
        // Each box is formatted as boxMask-serialNumber, e.g. mask 3 and serial 1234 give 3-1234.
        aBoxes[i] = new StringBuffer(aCmBoxInfo[i].boxMask + "-" + aCmBoxInfo[i].serialNumber);
        if (aCmBoxInfo[i].boxMask == selectedSerialNumber) {
          matchingBox = aCmBoxInfo[i];
          break;
        }
      }
    } else {
      // 201: no CmStick found
      if (CodeMeter.cmGetLastErrorCode() != 201) {
        System.out.println("Error in CmGetBoxes: " + CodeMeter.cmGetLastErrorCode());
      } else {
        System.out.println("No CmSticks found.");
      }
    }

    // Release access
    CodeMeter.cmRelease(handle);
    // Every path that got past cmAccess has released the handle by the time it reaches this
    // return.
    return matchingBox;
  }
}
