/*
 * Supplies the firm and product codes used for license lookups. While the license debug setting
 * from ConfigFileConstants is on, it returns the alternate pair instead of the standard pair.
 */
package com.dravera.visu.licensing;

import com.dravera.visu.common.constants.ConfigFileConstants;

public final class LicenseCodes {
  public static final int FIRM_CODE = 101492;
  public static final int PRODUCT_CODE = 5000080;
  public static final int ALT_FIRM_CODE = 10;
  public static final int ALT_PRODUCT_CODE = 5010;

  public static int getFirmCode() {
    if (ConfigFileConstants.isUseLicenseDebug()) {
      return ALT_FIRM_CODE;
    }
    return FIRM_CODE;
  }

  public static int getProductCode() {
    if (ConfigFileConstants.isUseLicenseDebug()) {
      return ALT_PRODUCT_CODE;
    }
    return PRODUCT_CODE;
  }
}
