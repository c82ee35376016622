package com.wibu.cm;

/**
 * Stand-in for the activation part of the outside dongle runtime (package com.wibu.cm), which
 * cannot be had here. It always refuses: no activation data is ever returned, so no licence can be
 * requested or granted through it.
 *
 * Only the members that LicenseHandler calls are declared.
 */
public class CodeMeterAct {

  public CodeMeterAct() {
  }

  /** Always null: there is no dongle to produce activation data. */
  public byte[] cmActLicenseControl(long handle, long ctrl, CMACTREQUEST request) {
    return null;
  }

  /** An activation request. */
  public static class CMACTREQUEST {
  }
}
