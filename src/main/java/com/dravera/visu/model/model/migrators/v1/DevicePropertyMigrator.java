/*
 * Migrates stored property data in two passes. onJsonLoaded renames the raw keys propertyType to
 * valueType and dataGroupVariable to isDataGroupVariable, defaulting the latter to false.
 * onElementChecked then rewrites a disabled property as enabled on button-like widgets, passes
 * dateFormat and timeFormat of DateTime widgets to applyDefaultFormat, and prefixes device names
 * on Pss4000 and ProjectInfo widgets. Every element, changed or not, then goes through
 * clearAndRebuildList.
 */
package com.dravera.visu.model.model.migrators.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;
import com.dravera.visu.model.model.migrators.PropertyMigrator;
import com.dravera.visu.model.model.migrators.WidgetType;

import java.util.logging.Level;

public class DevicePropertyMigrator extends PropertyMigrator {

    /**
     * Device names that lack the prefix get both the prefix and this suffix, so "Pump" becomes
     * "pss4000.net::Pump.Device".
     */
    private static final String deviceSuffix = ".Device";
    private static final String pss4000Prefix = "pss4000.net::";


    private static final String defaultDeviceName = "Device name";

    private static final String logToPrefix = "To: ";

    private static final String separator = " ";

    private static final String enabledValue = "enabled";

    private static final String disabledValue = "disabled";
    private static final String deviceKey = "device";

    /**
     * FORMAT_BY_KEY is static on PropertyMigrator, so these entries are shared with every migrator
     * and are put again on each construction, replacing earlier values for the same keys. Several
     * old patterns share one target, for example "HH:mm:ss" and "h:mm:ss A" both map to "T".
     */
    public DevicePropertyMigrator() {
        PropertyMigrator.FORMAT_BY_KEY.put("NONE", "NONE");
        PropertyMigrator.FORMAT_BY_KEY.put("L", "d");
        PropertyMigrator.FORMAT_BY_KEY.put("l", "d");
        PropertyMigrator.FORMAT_BY_KEY.put("LL", "D");
        PropertyMigrator.FORMAT_BY_KEY.put("ll", "D");
        PropertyMigrator.FORMAT_BY_KEY.put("ddd ll", "D");
        PropertyMigrator.FORMAT_BY_KEY.put("dddd LL", "D");
        PropertyMigrator.FORMAT_BY_KEY.put("LT", "t");
        PropertyMigrator.FORMAT_BY_KEY.put("h:mm:ss A", "T");
        PropertyMigrator.FORMAT_BY_KEY.put("HH:mm:ss", "T");
    }

    @Override
    public void onJsonLoaded(JsonObject jsonObject, VisuNode visuNode) {
        // Only data lacking valueType is converted. It must then carry propertyType, because get
        // returns null for an absent key and getAsString cannot be called on null.
        if (!jsonObject.has("valueType")) {
            jsonObject.addProperty("valueType", jsonObject.get("propertyType").getAsString());
            jsonObject.remove("propertyType");
            visuNode.setEnabled(true);
        }
        // An absent old key means no flag was stored, so false is written. Otherwise the old value
        // is copied as a boolean and the old key is dropped.
        if (!jsonObject.has("isDataGroupVariable")) {
            JsonElement jsonElement = jsonObject.get("dataGroupVariable");
            if (jsonElement == null) {
                jsonObject.addProperty("isDataGroupVariable", Boolean.FALSE);
                visuNode.setEnabled(true);
            } else {
                jsonObject.addProperty("isDataGroupVariable", new Boolean(jsonElement.getAsBoolean()));
                jsonObject.remove("dataGroupVariable");
                visuNode.setEnabled(true);
            }
        }
    }

    @Override
    public void onElementChecked(ModelItem element, DefinitionLoader definitionLoader) {
        IndexedModelItem propertyModel = (IndexedModelItem) element;
        String name1 = propertyModel.getName();
        WidgetType currentTileType = PropertyMigrator.parseWidgetType(propertyModel);

        if (disabledValue.equals(name1)) {
            SimpleProperty simpleProperty = (SimpleProperty) propertyModel;

            // Only these four widget types have their disabled property turned into enabled; on
            // any other widget type the property is left as is.
            if (WidgetType.Button.equals(currentTileType) || WidgetType.ExitButton.equals(currentTileType) || WidgetType.NavigationBar.equals(currentTileType) || WidgetType.NavigationButton.equals(currentTileType)) {
                setStateValue(propertyModel, enabledValue);
                // Logged after the rewrite, so the name and value are the new ones. A Button whose
                // constant was "true" logs "To: Button enabled false enabled".
                AppLogger.log(Level.INFO, logToPrefix + currentTileType + separator + enabledValue + separator + simpleProperty.getValue() + separator + simpleProperty.getName());
            }
        } else if (WidgetType.DateTime.equals(currentTileType) && ("dateFormat".equals(name1) || "timeFormat".equals(name1))) {
            applyDefaultFormat(propertyModel);
        } else if (deviceKey.equals(name1) && (WidgetType.Pss4000.equals(currentTileType) || WidgetType.ProjectInfo.equals(currentTileType))) {
            normalizeDeviceName(propertyModel);
        }
        BaseMigrator.clearAndRebuildList(element, definitionLoader);
    }

    private static void setStateValue(IndexedModelItem propertyModel, String setName) {
        SimpleProperty simpleProperty = (SimpleProperty) propertyModel;
        simpleProperty.setName(setName);

        // Renaming disabled to enabled flips the meaning, so a constant value is inverted. "true"
        // becomes "false". parseBoolean treats anything but a case-insensitive "true" as false, so
        // "false" or "yes" becomes "true". Values from other sources are only renamed.
        ValueSource valueType = simpleProperty.getValueType();
        if (ValueSource.CONSTANT.equals(valueType)) {
            String value = simpleProperty.getValue();
            simpleProperty.setValue("" + (!Boolean.parseBoolean(value)));
        }
        propertyModel.setEnabled(true);
    }

    private static void normalizeDeviceName(IndexedModelItem propertyModel) {
        IndexedModelItem propertyModel1 = propertyModel;

        SimpleProperty simpleProperty = (SimpleProperty) propertyModel1;
        String deviceName = simpleProperty.getValue();
        // An empty name gets the fixed placeholder and returns before prefixing, so the
        // placeholder is not wrapped. A name already starting with the prefix is left unchanged.
        if ("".equals(deviceName)) {
            simpleProperty.setValue(defaultDeviceName);
            propertyModel1.setEnabled(true);
            return;
        }
        if (!deviceName.startsWith(pss4000Prefix)) {
            simpleProperty.setValue(pss4000Prefix + deviceName + deviceSuffix);
            propertyModel1.setEnabled(true);
            return;
        }
    }
}
