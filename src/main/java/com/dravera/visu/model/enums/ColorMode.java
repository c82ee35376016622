/*
 * Turns a stored content string into a display value for one of four modes. CONSTANT passes the
 * content through, the translated modes look it up through LocaleManager, and CYCLE_COLORS picks a
 * hex colour from a fixed palette. rowIndex is a zero-based table row, and NO_ROW_INDEX (-1) means
 * there is no row.
 */
package com.dravera.visu.model.enums;

import com.dravera.visu.common.utils.LocaleManager;

import java.util.Random;

public enum ColorMode {
  CONSTANT, TRANSLATED, CYCLE_COLORS, TRANSLATED_AND_APPEND_ROW;

  public static final String[] COLOR_PALETTE = {
      "#000000", "#7f7f7f", "#880015", "#ed1c24", "#ff7f27", "#fff200", "#22b14c", "#00a2e8",
      "#3f48cc", "#a349a4", "#ffffff", "#c3c3c3", "#b97a57", "#ffaec9", "#ffc90e", "#efe4b0",
      "#b5e61d", "#99d9ea", "#7092be", "#c8bfe7",
  };

  public static final int NO_ROW_INDEX = -1;

  public String resolve(String content, int rowIndex) {
    switch (this) {
      case TRANSLATED:
        return LocaleManager.translate(content);
      case TRANSLATED_AND_APPEND_ROW:
        // The suffix is one-based: "label" at rowIndex 0 yields the translation plus "_1".
        return LocaleManager.translate(content) + "_" + (rowIndex + 1);
      case CYCLE_COLORS:
        if (rowIndex >= 0) {
          // Content must parse as an integer offset. For example, content "3" at rowIndex 18 gives
          // 21 % 20 = 1, which is "#7f7f7f".
          int paletteIndex = rowIndex + Integer.parseInt(content);
          return COLOR_PALETTE[(paletteIndex % COLOR_PALETTE.length)];
        } else {
          // Without a row the colour is random, so repeated calls can differ.
          Random rand = new Random();
          return COLOR_PALETTE[rand.nextInt(COLOR_PALETTE.length)];
        }
      case CONSTANT:
        return content;
    }
    return null;
  }

  /**
   * Every mode except CONSTANT counts as dynamic.
   */
  public boolean isDynamic() {
    return !equals(CONSTANT);
  }
}
