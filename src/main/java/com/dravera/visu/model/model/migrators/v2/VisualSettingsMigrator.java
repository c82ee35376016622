/*
 * Renames the visual settings of a checked tile from old to new child names, choosing the renames
 * by tile type. onElementChecked reads the tile type once and passes it to a fixed series of apply
 * steps. Each step parses the type to a WidgetType and, for the types it lists, looks up the old
 * setting and hands it with the new name to ComponentReplacer.replaceComponent. A step does
 * nothing for types it does not list, and a setting missing from the tile is skipped. The device
 * info step also moves five sub-properties from the tile into the renamed group.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.MasterProperty;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.migrators.ComponentReplacer;
import com.dravera.visu.model.model.migrators.WidgetType;

/**
 * Moves the visual settings of a {@link Tile} to their new names, depending on the tile type.
 * 
 */
public class VisualSettingsMigrator extends ComponentReplacer {
  /**
   * Names come in old/new pairs whose direction is set by the calls below, not by declaration
   * order. CUSTOM_BACKGROUND_COLOR is renamed to ENABLE_CUSTOM_BACKGROUND_COLOR, and
   * FONT_COLOR_SETTINGS to ENABLE_FONT_COLOR.
   */
  private static final String ENABLE_CUSTOM_BACKGROUND_COLOR = "enableCustomBackgroundColor";
  private static final String CUSTOM_BACKGROUND_COLOR = "customBackgroundColor";

  private static final String ENABLE_FONT_COLOR = "enableFontColor";
  private static final String FONT_COLOR_SETTINGS = "fontColorSettings";

  /**
   * The true and false variants serve only BooleanStateDisplay tiles, with one rename per state.
   */
  private static final String ENABLE_CUSTOM_BACKGROUND_COLOR_TRUE = "enableCustomBackgroundColorTrue";
  private static final String CUSTOM_BACKGROUND_COLOR_TRUE = "customBackgroundColorTrue";

  private static final String ENABLE_FONT_COLOR_TRUE = "enableFontColorTrue";
  private static final String FONT_COLOR_SETTINGS_TRUE = "fontColorSettingsTrue";

  private static final String ENABLE_CUSTOM_BACKGROUND_COLOR_FALSE = "enableCustomBackgroundColorFalse";
  private static final String CUSTOM_BACKGROUND_COLOR_FALSE = "customBackgroundColorFalse";

  private static final String ENABLE_FONT_COLOR_FALSE = "enableFontColorFalse";
  private static final String FONT_COLOR_SETTINGS_FALSE = "fontColorSettingsFalse";

  /**
   * Here the old name comes first: USER_ACCESS_CONTROL becomes ENABLE_USER_ACCESS_CONTROL.
   */
  private static final String USER_ACCESS_CONTROL = "userAccessControl";
  private static final String ENABLE_USER_ACCESS_CONTROL = "enableUserAccessControl";

  /**
   * OVERLAY_SETTINGS is renamed to SHOW_GRAPHIC_AS_OVERLAY. The five names after it are
   * sub-properties that applyDeviceInfo moves from the tile into the SHOW_DEVICE_INFO group under
   * unchanged names.
   */
  private static final String OVERLAY_SETTINGS = "overlaySettings";
  private static final String HARDWARE_VERSION = "hardwareVersion";
  private static final String FIRMWARE_VERSION = "firmwareVersion";
  private static final String SERIAL_NO = "serialNo";
  private static final String IP_ADDRESS = "ipAddress";
  private static final String PRODUCT_TYPE = "productType";

  private static final String DEVICE_SERIAL_NO = "serialNo";
  private static final String DEVICE_IP_ADDRESS = "ipAddress";
  private static final String DEVICE_PRODUCT_TYPE = "productType";
  /**
   * DEVICE_INFO_PROPERTIES is the old name of the group that becomes SHOW_DEVICE_INFO.
   */
  private static final String DEVICE_INFO_PROPERTIES = "deviceInfoProperties";
  private static final String SHOW_DEVICE_INFO = "showDeviceInfo";

  /**
   * In each pair from here down to STEPS, the second name is the old one; for example,
   * NUMBER_INPUT_SETTINGS becomes ENABLE_DATA_INPUT and STEPS becomes MANUAL_AUTO.
   */
  private static final String ENABLE_DATA_INPUT = "enableDataInput";
  private static final String NUMBER_INPUT_SETTINGS = "numberInputSettings";

  private static final String DISPLAY_VALUE = "displayValue";
  private static final String DISPLAY_VALUE_AND_FORMAT = "displayValueAndFormat";

  private static final String DISPLAY_INTERVALS_ON_SCALE = "displayIntervalsOnScale";
  private static final String DISPLAY_INTERVALS = "displayIntervals";

  private static final String GAUGE_TYPE = "gaugeType";
  private static final String GAUGE_TYPE_AND_POINTER = "gaugeTypeAndPointer";

  private static final String USE_CLIENT_TIME = "useClientTime";
  private static final String DATE_TIME_INPUT_SETTINGS = "dateTimeInputSettings";

  private static final String RESIZE_TO_FIT = "resizeToFit";
  private static final String RESIZE_ASPECT = "resizeAspect";

  private static final String MANUAL_AUTO = "manualAuto";
  private static final String STEPS = "steps";

  private static final String SHOW_GRAPHIC_AS_OVERLAY = "showGraphicAsOverlay";

  /**
   * Each of these three names serves as both old and new name, so the setting keeps its name while
   * still going through replaceComponent.
   */
  private static final String SHOW_DEVICE_LEDS = "showDeviceLEDs";

  private static final String SHOW_INPUT_OUTPUT_VARS = "showInputOutputVars";

  private static final String SHOW_DIAG_VARS = "showDiagVars";

  @Override
  public void onElementChecked(final ModelItem element, final DefinitionLoader definitionLoader) {
    // The element must be a Tile. Each step below parses its type string with WidgetType.valueOf,
    // which throws IllegalArgumentException if the string is not the exact name of a constant.
    final Tile tile = (Tile) element;
    final String _t = tile.getTileType();
    // Each step changes only tiles of the types it lists. A Gauge tile, for instance, goes through
    // the resize, gauge type, display interval, display value, font colour and user access
    // renames.
    applyDiagVars(definitionLoader, tile, _t);
    applyInputOutputVars(definitionLoader, tile, _t);
    applyDeviceLeds(definitionLoader, tile, _t);
    applyOverlay(definitionLoader, tile, _t);
    applySliderSteps(definitionLoader, tile, _t);
    applyResizeToFit(definitionLoader, tile, _t);
    applyDateTimeInput(definitionLoader, tile, _t);
    applyGaugeType(definitionLoader, tile, _t);
    applyDisplayIntervals(definitionLoader, tile, _t);
    applyDisplayValue(definitionLoader, tile, _t);
    applyNumberInput(definitionLoader, tile, _t);
    applyDeviceInfo(definitionLoader, tile, _t);

    // BooleanStateDisplay tiles get three font colour renames here: base, true and false.
    applyFontColor(definitionLoader, tile, _t);
    applyBooleanTrueFontColors(definitionLoader, tile, _t);
    applyBooleanFalseFontColors(definitionLoader, tile, _t);

    applyUserAccessControl(definitionLoader, tile, _t);

    // Image tiles rename the base background colour, and BooleanStateDisplay tiles rename the true
    // and false background colours.
    applyImageBackground(definitionLoader, tile, _t);
    applyBooleanTrueBackground(definitionLoader, tile, _t);
    applyBooleanFalseBackground(definitionLoader, tile, _t);

  }

  /**
   * Other tile types fall through the switch unchanged, as in each single-case step below.
   */
  private static void applyBooleanFalseFontColors(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case BooleanStateDisplay:
        migrateSetting(definitionLoader, tile, FONT_COLOR_SETTINGS_FALSE, ENABLE_FONT_COLOR_FALSE);
        break;
    }
  }

  private static void applyBooleanTrueFontColors(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case BooleanStateDisplay:
        migrateSetting(definitionLoader, tile, FONT_COLOR_SETTINGS_TRUE, ENABLE_FONT_COLOR_TRUE);
        break;
    }
  }

  private static void applyBooleanFalseBackground(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case BooleanStateDisplay:
        migrateSetting(definitionLoader, tile, CUSTOM_BACKGROUND_COLOR_FALSE, ENABLE_CUSTOM_BACKGROUND_COLOR_FALSE);
        break;
    }
  }

  private static void applyBooleanTrueBackground(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case BooleanStateDisplay:
        migrateSetting(definitionLoader, tile, CUSTOM_BACKGROUND_COLOR_TRUE, ENABLE_CUSTOM_BACKGROUND_COLOR_TRUE);
        break;
    }
  }

  private static void applyImageBackground(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case MultipleImage:
      case SingleImage:
        migrateSetting(definitionLoader, tile, CUSTOM_BACKGROUND_COLOR, ENABLE_CUSTOM_BACKGROUND_COLOR);
        break;
    }
  }

  /**
   * The switch has only a default branch, so every tile type gets this rename, but valueOf still
   * rejects an unknown type string.
   */
  private static void applyUserAccessControl(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      default:
        migrateSetting(definitionLoader, tile, USER_ACCESS_CONTROL, ENABLE_USER_ACCESS_CONTROL);
        break;
    }
  }

  /**
   * Types not listed, such as image, Pss4000 and EmergencyStop tiles, keep FONT_COLOR_SETTINGS
   * under its old name.
   */
  private static void applyFontColor(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case StaticText:
      case DynamicText:
      case BooleanStateDisplay:
      case Number:
      case NonDecimal:
      case DateTime:
      case Slider:
      case LineGraph:
      case BarChart:
      case Gauge:
      case Button:
      case ExitButton:
      case LoginButton:
      case NavigationButton:
      case NavigationBar:
      case UserName:
      case PageName:
      case IncrementDecrement:
        migrateSetting(definitionLoader, tile, FONT_COLOR_SETTINGS, ENABLE_FONT_COLOR);
        break;
    }
  }

  private static void applyDeviceInfo(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Pss4000:
        // the sub settings have to be moved into the migrated group as well
        migrateSetting(definitionLoader, tile, DEVICE_INFO_PROPERTIES, SHOW_DEVICE_INFO);
        // Runs after the group rename, so SHOW_DEVICE_INFO is already the group's name when each
        // sub-property is moved.
        migrateNestedSetting(tile, SHOW_DEVICE_INFO, PRODUCT_TYPE);
        migrateNestedSetting(tile, SHOW_DEVICE_INFO, IP_ADDRESS);
        migrateNestedSetting(tile, SHOW_DEVICE_INFO, SERIAL_NO);
        migrateNestedSetting(tile, SHOW_DEVICE_INFO, FIRMWARE_VERSION);
        migrateNestedSetting(tile, SHOW_DEVICE_INFO, HARDWARE_VERSION);
        break;
    }
  }

  /**
   * Fetches the group and casts it to MasterProperty before looking up the property. Nothing
   * changes when the tile has no child of that name.
   */
  private static void migrateNestedSetting(final Tile tile, final String targetGroup, final String propertyName) {
    final MasterProperty mp = (MasterProperty) tile.getElementByName(targetGroup);
    final IndexedModelItem ii = tile.getElementByName(propertyName);
    if (null != ii) {
      tile.removeChild(ii);

      // A same-named item already in the group is removed first, so the tile's item replaces it
      // instead of sitting beside it. For example, a default ipAddress in the group gives way to
      // the tile's ipAddress with its value.
      final IndexedModelItem ski1 = mp.getElementByName(propertyName);
      if (null != ski1) {
        mp.removeChild(ski1);
      }
      mp.addChild(ii);
    }
  }

  private static void applyNumberInput(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Number:
        migrateSetting(definitionLoader, tile, NUMBER_INPUT_SETTINGS, ENABLE_DATA_INPUT);
        break;
    }
  }

  /**
   * Applies to Gauge tiles only: GAUGE_TYPE_AND_POINTER becomes GAUGE_TYPE.
   */
  private static void applyGaugeType(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Gauge:
        migrateSetting(definitionLoader, tile, GAUGE_TYPE_AND_POINTER, GAUGE_TYPE);
        break;
    }
  }

  /**
   * Gauge and Slider tiles both rename DISPLAY_VALUE_AND_FORMAT to DISPLAY_VALUE.
   */
  private static void applyDisplayValue(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Gauge:
      case Slider:
        migrateSetting(definitionLoader, tile, DISPLAY_VALUE_AND_FORMAT, DISPLAY_VALUE);
        break;
    }
  }

  private static void applyDisplayIntervals(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Gauge:
        migrateSetting(definitionLoader, tile, DISPLAY_INTERVALS, DISPLAY_INTERVALS_ON_SCALE);
        break;
    }
  }

  /**
   * Uses the same lookup and null check as migrateSetting, written inline: a Slider's STEPS
   * setting becomes MANUAL_AUTO.
   */
  private static void applySliderSteps(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Slider:
        final IndexedModelItem ii = tile.getElementByName(STEPS);
        if (null != ii) {
          moveSetting(tile, STEPS, MANUAL_AUTO, ii, definitionLoader);
        }
        break;
    }
  }

  /**
   * The five button-like types move OVERLAY_SETTINGS to SHOW_GRAPHIC_AS_OVERLAY when the tile has
   * it.
   */
  private static void applyOverlay(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Button:
      case ExitButton:
      case LoginButton:
      case NavigationButton:
      case NavigationBar:
        IndexedModelItem ii = tile.getElementByName(OVERLAY_SETTINGS);
        if (null != ii) {
          moveSetting(tile, OVERLAY_SETTINGS, SHOW_GRAPHIC_AS_OVERLAY, ii, definitionLoader);
        }
        break;
    }
  }

  /**
   * Old and new name are both SHOW_DEVICE_LEDS, so the tile keeps the name and only the handling
   * in replaceComponent applies.
   */
  private static void applyDeviceLeds(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case Pss4000:
        final IndexedModelItem ii = tile.getElementByName(SHOW_DEVICE_LEDS);
        if (null != ii) {
          moveSetting(tile, SHOW_DEVICE_LEDS, SHOW_DEVICE_LEDS, ii, definitionLoader);
        }
        break;
    }
  }

  /**
   * For the seven listed types, SHOW_DIAG_VARS is passed through replaceComponent under its own
   * name.
   */
  private static void applyDiagVars(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case EmergencyStop:
      case SafetyGate:
      case FootSwitch:
      case EnablingSwitch:
      case LightCurtain:
      case TwoHandControl:
      case OutputFbl:
        final IndexedModelItem ii = tile.getElementByName(SHOW_DIAG_VARS);
        if (null != ii) {
          moveSetting(tile, SHOW_DIAG_VARS, SHOW_DIAG_VARS, ii, definitionLoader);
        }
        break;
    }
  }

  /**
   * Uses the same seven types and same-name pattern as applyDiagVars, here for
   * SHOW_INPUT_OUTPUT_VARS.
   */
  private static void applyInputOutputVars(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case EmergencyStop:
      case SafetyGate:
      case FootSwitch:
      case EnablingSwitch:
      case LightCurtain:
      case TwoHandControl:
      case OutputFbl:
        final IndexedModelItem ii = tile.getElementByName(SHOW_INPUT_OUTPUT_VARS);
        if (null != ii) {
          moveSetting(tile, SHOW_INPUT_OUTPUT_VARS, SHOW_INPUT_OUTPUT_VARS, ii, definitionLoader);
        }
        break;
    }

  }

  /**
   * Ten tile types, among them images, buttons, Slider and Gauge, rename RESIZE_ASPECT to
   * RESIZE_TO_FIT.
   */
  private static void applyResizeToFit(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case SingleImage:
      case MultipleImage:
      case BooleanStateDisplay:
      case Slider:
      case Gauge:
      case Button:
      case ExitButton:
      case LoginButton:
      case NavigationButton:
      case NavigationBar:
        migrateSetting(definitionLoader, tile, RESIZE_ASPECT, RESIZE_TO_FIT);
        break;
    }
  }

  /**
   * Only DateTime tiles rename DATE_TIME_INPUT_SETTINGS to USE_CLIENT_TIME.
   */
  private static void applyDateTimeInput(final DefinitionLoader definitionLoader, final Tile tile, final String type) {
    switch (WidgetType.valueOf(type)) {
      case DateTime:
        migrateSetting(definitionLoader, tile, DATE_TIME_INPUT_SETTINGS, USE_CLIENT_TIME);
        break;
    }
  }

  /**
   * This is the shared path for most renames. A tile without the old setting is left as is, so
   * tiles that never had it or no longer carry it are passed over.
   */
  private static void migrateSetting(final DefinitionLoader definitionLoader, final Tile tile, final String oldSettingName, final String newSettingName) {
    IndexedModelItem ii = tile.getElementByName(oldSettingName);
    if (null != ii) {
      moveSetting(tile, oldSettingName, newSettingName, ii, definitionLoader);
    }
  }

  /**
   * The argument order differs from migrateSetting: tile and names come first, then the found item
   * and the loader, matching ComponentReplacer.replaceComponent.
   */
  private static void moveSetting(final Tile tile, final String oldSettingName, final String newSettingName, final IndexedModelItem oii, final DefinitionLoader definitionLoader) {
    ComponentReplacer.replaceComponent(tile, oldSettingName, newSettingName, oii, definitionLoader);
  }
}
