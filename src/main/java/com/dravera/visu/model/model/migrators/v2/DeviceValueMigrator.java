/*
 * Brings property definitions to a newer layout in two passes: onJsonLoaded edits the raw JSON
 * before a node is built, and onElementChecked adjusts the built property and then has
 * BaseMigrator rebuild its list. In the JSON pass propertyType is renamed to valueType and
 * dataGroupVariable to isDataGroupVariable. In the element pass, date and time format properties
 * get a default format, and device properties get a prefixed and suffixed device name. Each change
 * is followed by setEnabled(true) on the node or item it touched.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;
import com.dravera.visu.model.model.migrators.PropertyMigrator;
import com.dravera.visu.model.model.migrators.WidgetType;

/**
 * Migrates value types, data group flags, date/time formats and device names of properties to the new format.
 * 
 * 
 */
public class DeviceValueMigrator extends PropertyMigrator {
  /**
   * ensureDeviceName wraps a bare device name in DEVICE_PREFIX and DEVICE_SUFFIX. A name that
   * already starts with DEVICE_PREFIX is left alone.
   */
  private static final String DEVICE_SUFFIX = ".Device";
  private static final String DEVICE_PREFIX = "pss4000.net::";
  private static final String DEFAULT_DEVICE_NAME = "Device name";
  private static final String DEVICE_KEY = "device";

  public DeviceValueMigrator() {
    // Fills the inherited FORMAT_BY_KEY map from old date/time pattern strings to short format
    // codes. Several old keys share one code: L and l both give d, and LL, ll, ddd ll and dddd LL
    // all give D.
    FORMAT_BY_KEY.put("NONE", "NONE");
    FORMAT_BY_KEY.put("L", "d");
    FORMAT_BY_KEY.put("l", "d");
    FORMAT_BY_KEY.put("LL", "D");
    FORMAT_BY_KEY.put("ll", "D");
    FORMAT_BY_KEY.put("ddd ll", "D");
    FORMAT_BY_KEY.put("dddd LL", "D");
    FORMAT_BY_KEY.put("LT", "t");
    FORMAT_BY_KEY.put("h:mm:ss A", "T");
    FORMAT_BY_KEY.put("HH:mm:ss", "T");
  }

  @Override
  public void onJsonLoaded(final JsonObject jsonObject, final VisuNode visuNode) {
    // Renames propertyType to valueType, copying the value before the old key is removed. When
    // valueType is missing, propertyType must exist, because JsonObject.get returns null for an
    // absent key.
    if (!jsonObject.has("valueType")) {
      jsonObject.addProperty("valueType", jsonObject.get("propertyType").getAsString());
      jsonObject.remove("propertyType");
      visuNode.setEnabled(true);
    }
    if (!jsonObject.has("isDataGroupVariable")) {
      final JsonElement _je = jsonObject.get("dataGroupVariable");
      // With no old flag, the new flag defaults to false.
      if (null == _je) {
        jsonObject.addProperty("isDataGroupVariable", Boolean.FALSE);
        visuNode.setEnabled(true);
      } else {
        // With the old flag present, its boolean is copied to the new key and the old key is
        // dropped, so dataGroupVariable true gives isDataGroupVariable true.
        jsonObject.addProperty("isDataGroupVariable", new Boolean(_je.getAsBoolean()));
        jsonObject.remove("dataGroupVariable");
        visuNode.setEnabled(true);
      }
    }
  }

  @Override
  public void onElementChecked(final ModelItem element, final DefinitionLoader definitionLoader) {
    final IndexedModelItem _ii = (IndexedModelItem) element;
    final String _name = _ii.getName();
    final WidgetType _t = parseWidgetType(_ii);
    // The two branches exclude each other, so one property gets at most one of the two fixes. The
    // list is rebuilt afterwards in every case.
    if (WidgetType.DateTime.equals(_t) && ("dateFormat".equals(_name) || "timeFormat".equals(_name))) {
      applyDefaultFormat(_ii);
    } else if (DEVICE_KEY.equals(_name) && (WidgetType.Pss4000.equals(_t) || WidgetType.ProjectInfo.equals(_t))) {
      ensureDeviceName(_ii);
    }
    BaseMigrator.clearAndRebuildList(element, definitionLoader);
  }

  private static void ensureDeviceName(final IndexedModelItem ii) {
    final SimpleProperty sp = (SimpleProperty) ii;
    String deviceName = sp.getValue();
    // An empty name becomes the default name, and any other name without the prefix gets wrapped:
    // PLC1 becomes DEVICE_PREFIX + PLC1 + DEVICE_SUFFIX. A second run leaves it as is, because it
    // now starts with the prefix.
    if ("".equals(deviceName)) {
      sp.setValue(DEFAULT_DEVICE_NAME);
      ii.setEnabled(true);
    } else if (!deviceName.startsWith(DEVICE_PREFIX)) {
      sp.setValue(DEVICE_PREFIX + deviceName + DEVICE_SUFFIX);
      ii.setEnabled(true);
    }
  }
}
