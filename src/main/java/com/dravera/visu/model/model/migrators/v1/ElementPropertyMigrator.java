/*
 * Rewrites the settings of one loaded tile so that old flat or grouped properties take the names
 * used by current tile definitions. onElementChecked runs a fixed chain of per-type steps. Each
 * step turns the tile type string into a WidgetType, picks the types it handles, and passes the
 * old and new setting names to ComponentReplacer.replaceComponent through
 * migrateVisibilityProperty. Two steps do more by hand: device info properties on Pss4000 tiles
 * are moved under the showDeviceInfo group, and a Slider's stepsHidden entry inside its steps list
 * is split into ticksHidden and numbersHidden entries built from the tile definition. All steps
 * change the same Tile in turn.
 */
package com.dravera.visu.model.model.migrators.v1;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.MasterProperty;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.ComponentReplacer;
import com.dravera.visu.model.model.migrators.WidgetType;

import java.util.logging.Level;

public class ElementPropertyMigrator extends ComponentReplacer {

    /**
     * Device info properties that a Pss4000 tile holds as direct children, which
     * moveDeviceInfoProperty moves under showDeviceInfo.
     */
    private static final String hardwareVersionProperty = "hardwareVersion";

    private static final String firmwareVersionProperty = "firmwareVersion";

    private static final String serialNoProperty = "serialNo";

    private static final String ipAddressProperty = "ipAddress";

    private static final String productTypeProperty = "productType";

    /**
     * These hold the same strings as the matching *Property constants above.
     */
    private static final String hardwareVersionName = "hardwareVersion";

    private static final String firmwareVersionName = "firmwareVersion";

    private static final String serialNoName = "serialNo";

    private static final String ipAddressName = "ipAddress";

    private static final String productTypeName = "productType";

    /**
     * Old setting names are paired below with the new names that replace them, e.g.
     * deviceInfoProperties with showDeviceInfo, numberInputSettings with enableDataInput, and
     * displayValueAndFormat with displayValue.
     */
    private static final String deviceInfoProperties = "deviceInfoProperties";

    private static final String showDeviceInfo = "showDeviceInfo";

    private static final String enableDataInput = "enableDataInput";

    private static final String numberInputSettings = "numberInputSettings";

    private static final String displayValue = "displayValue";

    private static final String displayValueAndFormat = "displayValueAndFormat";

    private static final String displayIntervalsOnScale = "displayIntervalsOnScale";

    private static final String displayIntervals = "displayIntervals";

    private static final String gaugeType = "gaugeType";

    private static final String gaugeTypeAndPointer = "gaugeTypeAndPointer";

    private static final String useClientTime = "useClientTime";

    private static final String dateTimeInputSettings = "dateTimeInputSettings";

    /**
     * Slider settings: the steps list gives way to manualAuto, and its stepsHidden child is split
     * into ticksHidden and numbersHidden.
     */
    private static final String resizeToFit = "resizeToFit";

    private static final String resizeAspect = "resizeAspect";

    private static final String manualAuto = "manualAuto";

    private static final String stepsHidden = "stepsHidden";

    private static final String steps = "steps";

    private static final String showGraphicAsOverlay = "showGraphicAsOverlay";

    private static final String showDeviceLEDs = "showDeviceLEDs";

    private static final String showInputOutputVars = "showInputOutputVars";

    /**
     * Log message parts. They produce lines such as "From: Slider stepsHidden : true" and "To:
     * Slider stepsHidden_ticksHidden : true".
     */
    private static final String separatorColon = " : ";

    private static final String fromPrefix = "From: ";

    private static final String toPrefix = "To: ";

    private static final String underscore = "_";

    private static final String space = " ";

    private static final String showDiagVars = "showDiagVars";

    private static final String ticksHidden = "ticksHidden";

    private static final String numbersHidden = "numbersHidden";

    /**
     * Color settings for the plain, true and false states, each replaced by its matching enable
     * flag.
     */
    private static final String enableCustomBackgroundColor = "enableCustomBackgroundColor";

    private static final String customBackgroundColor = "customBackgroundColor";

    private static final String enableFontColor = "enableFontColor";

    private static final String fontColorSettings = "fontColorSettings";

    private static final String enableCustomBackgroundColorTrue = "enableCustomBackgroundColorTrue";

    private static final String customBackgroundColorTrue = "customBackgroundColorTrue";

    private static final String enableFontColorTrue = "enableFontColorTrue";

    private static final String fontColorSettingsTrue = "fontColorSettingsTrue";

    private static final String enableCustomBackgroundColorFalse = "enableCustomBackgroundColorFalse";

    private static final String customBackgroundColorFalse = "customBackgroundColorFalse";

    private static final String enableFontColorFalse = "enableFontColorFalse";

    private static final String fontColorSettingsFalse = "fontColorSettingsFalse";

    private static final String userAccessControl = "userAccessControl";

    private static final String enableUserAccessControl = "enableUserAccessControl";

    private static final String overlaySettings = "overlaySettings";

    public ElementPropertyMigrator() {
    }

    @Override
    public void onElementChecked(ModelItem element, DefinitionLoader definitionLoader) {
        // The element must be a Tile. Every step calls WidgetType.valueOf on the tile type, so a
        // type string that is not a WidgetType constant throws IllegalArgumentException in the
        // first step, before anything is changed.
        Tile tile = (Tile) element;

        String tileType = tile.getTileType();

        // Each step does nothing for tile types it does not list, or when its old setting is not
        // found on the tile.
        applyDiagVarsVisibility(definitionLoader, tile, tileType);

        applyInputOutputVisibility(definitionLoader, tile, tileType);

        applyDeviceLedVisibility(definitionLoader, tile, tileType);

        applyOverlayVisibility(definitionLoader, tile, tileType);

        applySliderSteps(definitionLoader, tile, tileType);

        applyResizeToFit(definitionLoader, tile, tileType);

        applyClientTimeSetting(definitionLoader, tile, tileType);

        applyGaugeType(definitionLoader, tile, tileType);

        applyDisplayIntervals(definitionLoader, tile, tileType);

        applyDisplayValue(definitionLoader, tile, tileType);

        applyNumberInputSettings(definitionLoader, tile, tileType);

        applyDeviceInfo(definitionLoader, tile, tileType);

        applyFontColor(definitionLoader, tile, tileType);

        applyFontColorTrue(definitionLoader, tile, tileType);

        applyFontColorFalse(definitionLoader, tile, tileType);

        applyUserAccessControl(definitionLoader, tile, tileType);

        applyCustomBackgroundColor(definitionLoader,tile,tileType);

        applyBackgroundColorTrue(definitionLoader,tile,tileType);

        applyBackgroundColorFalse(definitionLoader,tile,tileType);
    }

    /**
     * For Pss4000 tiles the old group is replaced first. The five device info properties are then
     * moved one by one under showDeviceInfo.
     */
    private static void applyDeviceInfo(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Pss4000:
                applyVisibilityProperty(definitionLoader, tile, deviceInfoProperties, showDeviceInfo);
                moveDeviceInfoProperty(tile, showDeviceInfo, productTypeProperty);
                moveDeviceInfoProperty(tile, showDeviceInfo, ipAddressProperty);
                moveDeviceInfoProperty(tile, showDeviceInfo, serialNoProperty);
                moveDeviceInfoProperty(tile, showDeviceInfo, firmwareVersionProperty);
                moveDeviceInfoProperty(tile, showDeviceInfo, hardwareVersionProperty);
                break;
            default:
                break;
        }
    }

    /**
     * Moves a direct child of the tile into the showSetting group, first removing any same-named
     * child already there so the group ends up with one copy. The group lookup and cast run first,
     * so a showSetting element that is not a MasterProperty throws even when nothing is moved. A
     * missing group only fails when the tile still has the property to move.
     */
    private static void moveDeviceInfoProperty(Tile containerTile, String showSetting, String deviceInfoProperty) {
        MasterProperty set = (MasterProperty) containerTile.getElementByName(showSetting);
        IndexedModelItem elementByName1 = containerTile.getElementByName(deviceInfoProperty);

        if (elementByName1 != null) {
            containerTile.removeChild(elementByName1);
            IndexedModelItem elementByName2 = set.getElementByName(deviceInfoProperty);
            if (elementByName2 != null) {
                set.removeChild(elementByName2);
            }
            set.addChild(elementByName1);
        }
    }

    /**
     * Number tiles only: numberInputSettings gives way to enableDataInput.
     */
    private static void applyNumberInputSettings(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Number:
                applyVisibilityProperty(definitionLoader, tile, numberInputSettings, enableDataInput);
                break;
            default:
                break;
        }
    }

    /**
     * Gauge tiles only: gaugeTypeAndPointer gives way to gaugeType.
     */
    private static void applyGaugeType(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Gauge:
                applyVisibilityProperty(definitionLoader, tile, gaugeTypeAndPointer, gaugeType);
                break;
            default:
                break;
        }
    }

    /**
     * Gauge and Slider tiles share this step.
     */
    private static void applyDisplayValue(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Gauge:
            case Slider:
                applyVisibilityProperty(definitionLoader, tile, displayValueAndFormat, displayValue);
                break;
            default:
                break;
        }
    }

    /**
     * Gauge tiles only: displayIntervals gives way to displayIntervalsOnScale.
     */
    private static void applyDisplayIntervals(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Gauge:
                applyVisibilityProperty(definitionLoader, tile, displayIntervals, displayIntervalsOnScale);
                break;
            default:
                break;
        }
    }

    /**
     * For a Slider with a steps element, stepsHidden is taken out of the steps list and turned
     * into new entries before steps itself is replaced by manualAuto. The split therefore still
     * reads steps in its old form.
     */
    private static void applySliderSteps(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Slider:
                IndexedModelItem elementByName = tile.getElementByName(steps);
                if (elementByName != null) {
                    migrateStepsHidden(tile, stepsHidden, elementByName, definitionLoader);
                    migrateVisibilityProperty(tile, steps, manualAuto, elementByName, definitionLoader);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Button-like tiles pass showGraphicAsOverlay as both the old and the new name.
     */
    private static void applyOverlayVisibility(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Button:
            case ExitButton:
            case NavigationButton:
            case NavigationBar:
                IndexedModelItem elementByName = tile.getElementByName(showGraphicAsOverlay);
                if (elementByName != null) {
                    migrateVisibilityProperty(tile, showGraphicAsOverlay, showGraphicAsOverlay, elementByName, definitionLoader);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pss4000 tiles pass showDeviceLEDs as both the old and the new name.
     */
    private static void applyDeviceLedVisibility(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Pss4000:
                IndexedModelItem elementByName = tile.getElementByName(showDeviceLEDs);
                if (elementByName != null) {
                    migrateVisibilityProperty(tile, showDeviceLEDs, showDeviceLEDs, elementByName, definitionLoader);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The same seven safety device tile types as in applyDiagVarsVisibility, with old and new
     * names equal.
     */
    private static void applyInputOutputVisibility(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case FootSwitch:
            case SafetyGate:
            case EmergencyStop:
            case EnablingSwitch:
            case LightCurtain:
            case TwoHandControl:
            case OutputFbl:
                IndexedModelItem elementByName = tile.getElementByName(showInputOutputVars);
                if (elementByName != null) {
                    migrateVisibilityProperty(tile, showInputOutputVars, showInputOutputVars, elementByName, definitionLoader);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Seven safety device tile types share this step. showDiagVars is passed as both the old and
     * the new name.
     */
    private static void applyDiagVarsVisibility(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case FootSwitch:
            case SafetyGate:
            case EmergencyStop:
            case EnablingSwitch:
            case LightCurtain:
            case TwoHandControl:
            case OutputFbl:
                IndexedModelItem elementByName = tile.getElementByName(showDiagVars);
                if (elementByName != null) {
                    migrateVisibilityProperty(tile, showDiagVars, showDiagVars, elementByName, definitionLoader);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Image, navigation and button tiles, plus Gauge and Slider, move resizeAspect to resizeToFit.
     * Button takes the same call in its own case.
     */
    private static void applyResizeToFit(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case BooleanStateDisplay:
            case ExitButton:
            case NavigationButton:
            case MultipleImage:
            case NavigationBar:
            case SingleImage:
            case Gauge:
            case Slider:
                applyVisibilityProperty(definitionLoader, tile, resizeAspect, resizeToFit);
                break;
            case Button:
                applyVisibilityProperty(definitionLoader, tile, resizeAspect, resizeToFit);
                break;
            default:
                break;
        }
    }

    /**
     * DateTime tiles only: dateTimeInputSettings gives way to useClientTime.
     */
    private static void applyClientTimeSetting(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case DateTime:
                applyVisibilityProperty(definitionLoader, tile, dateTimeInputSettings, useClientTime);
                break;
            default:
                break;
        }
    }

    /**
     * BooleanStateDisplay only: the true-state font color group.
     */
    private static void applyFontColorTrue(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case BooleanStateDisplay:
                applyVisibilityProperty(definitionLoader, tile, fontColorSettingsTrue, enableFontColorTrue);
                break;
            default:
                break;
        }
    }

    /**
     * BooleanStateDisplay only: the false-state background color group.
     */
    private static void applyBackgroundColorFalse(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case BooleanStateDisplay:
                applyVisibilityProperty(definitionLoader, tile, customBackgroundColorFalse, enableCustomBackgroundColorFalse);
                break;
            default:
                break;
        }
    }

    /**
     * BooleanStateDisplay only: the true-state background color group.
     */
    private static void applyBackgroundColorTrue(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case BooleanStateDisplay:
                applyVisibilityProperty(definitionLoader, tile, customBackgroundColorTrue, enableCustomBackgroundColorTrue);
                break;
            default:
                break;
        }
    }

    /**
     * MultipleImage and SingleImage tiles only.
     */
    private static void applyCustomBackgroundColor(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case MultipleImage:
            case SingleImage:
                applyVisibilityProperty(definitionLoader, tile, customBackgroundColor, enableCustomBackgroundColor);
                break;
            default:
                break;
        }
    }

    /**
     * The switch has only a default branch, so every tile whose type parses as a WidgetType gets
     * this step.
     */
    private static void applyUserAccessControl(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            default:
                applyVisibilityProperty(definitionLoader, tile, userAccessControl, enableUserAccessControl);
                break;
        }
    }

    /**
     * Text-bearing tile types move fontColorSettings to enableFontColor.
     */
    private static void applyFontColor(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case Number:
            case NonDecimal:
            case IncrementDecrement:
            case PageName:
            case UserName:
            case DateTime:
            case BooleanStateDisplay:
            case ExitButton:
            case NavigationButton:
            case NavigationBar:
            case StaticText:
            case DynamicText:
            case LoginButton:
            case Button:
            case LineGraph:
            case BarChart:
            case Slider:
            case Gauge:
                applyVisibilityProperty(definitionLoader, tile, fontColorSettings, enableFontColor);
                break;
            default:
                break;
        }
    }

    /**
     * BooleanStateDisplay only: the false-state font color group.
     */
    private static void applyFontColorFalse(DefinitionLoader definitionLoader, Tile tile, String tileType) {
        WidgetType tileType1 = WidgetType.valueOf(tileType);
        switch (tileType1) {
            case BooleanStateDisplay:
                applyVisibilityProperty(definitionLoader, tile, fontColorSettingsFalse, enableFontColorFalse);
                break;
            default:
                break;
        }
    }

    /**
     * Shared guard for the simple steps. It looks up the old setting by name and replaces it only
     * when found.
     */
    private static void applyVisibilityProperty(DefinitionLoader definitionLoader, Tile tile, String oldSettingName, String newSettingName) {
        IndexedModelItem elementByName = tile.getElementByName(oldSettingName);
        if (elementByName != null) {
            migrateVisibilityProperty(tile, oldSettingName, newSettingName, elementByName, definitionLoader);
        }
    }

    /**
     * Acts only when the steps element is a SchemaListProperty. The stepsHidden child must exist
     * inside it, since its value is read without a null check. The value is logged and the child
     * removed. The same value then goes into new ticksHidden and numbersHidden entries at the
     * removed child's index and the one after it; e.g. index 2 puts ticksHidden at 2 and
     * numbersHidden at 3.
     */
    private static void migrateStepsHidden(Tile tile, String oldVisibilityName, IndexedModelItem elementByName, DefinitionLoader definitionLoader) {
        String tileType = tile.getTileType();

        VisuNode list = elementByName;

        if (list instanceof SchemaListProperty) {

            IndexedModelItem elementByName1 = ((SchemaListProperty) list).getElementByName(oldVisibilityName);

            String value = ((SimpleProperty) elementByName1).getValue();

            AppLogger.log(Level.INFO, fromPrefix + tileType + space + stepsHidden + separatorColon + value);

            list.removeChild(elementByName1);

            // The tile definition supplies the manualAuto property definition that both new
            // entries are created from.
            TileDefinition definitionByName = definitionLoader.getTile(tileType);

            migrateTicksHidden(oldVisibilityName, elementByName1.getIndex(), elementByName1, definitionLoader, tileType, (SchemaListProperty) list, definitionByName);

            migrateNumbersHidden(oldVisibilityName, elementByName1.getIndex() + 1, elementByName1, definitionLoader, tileType, (SchemaListProperty) list, definitionByName);
        }


    }

    /**
     * Same as migrateTicksHidden except for the child name taken from manualAuto and its index.
     */
    private static void migrateNumbersHidden(String oldPropertyName, int targetIndex, IndexedModelItem elementByName1, DefinitionLoader definitionLoader, String tileType, SchemaListProperty list, TileDefinition definitionByName) {

        createScaleElement(oldPropertyName, elementByName1, definitionLoader, tileType, list, definitionByName, manualAuto, numbersHidden, targetIndex);
    }

    /**
     * Creates the ticksHidden entry from the manualAuto definition at targetIndex.
     */
    private static void migrateTicksHidden(String oldPropertyName, int targetIndex, IndexedModelItem elementByName1, DefinitionLoader definitionLoader, String tileType, SchemaListProperty list, TileDefinition definitionByName) {

        createScaleElement(oldPropertyName, elementByName1, definitionLoader, tileType, list, definitionByName, manualAuto, ticksHidden, targetIndex);
    }

    /**
     * Copies the old element's text value into the propertyTwoName child of a newly created
     * propertyOneName property. If the tile definition has no propertyOneName, nothing is added
     * and the list is not flagged.
     */
    private static void createScaleElement(String oldPropertyName, IndexedModelItem elementByName1, DefinitionLoader definitionLoader, String tileType, SchemaListProperty list, TileDefinition definitionByName, String propertyOneName, String propertyTwoName, int elementIndex) {
        String value;
        value = ((SimpleProperty) elementByName1).getValue();

        PropertyDefinition definitionByName1 = ComponentReplacer.findDefinitionByName(propertyOneName, definitionByName);
        if (definitionByName1 != null) {

            // Builds the property at elementIndex from the definition, the loaded schemas and the
            // element's project, then works on its copy.
            MasterProperty masterProperty = (MasterProperty) Tile.createProperty(elementIndex, definitionByName1, definitionLoader.getSchemas(), false, VisuUtils.toProject((VisuNode) elementByName1)).copy();
            // The created property must contain a child named propertyTwoName, or setValue below
            // throws.
            SimpleProperty elementByName = (SimpleProperty) masterProperty.getElementByName(propertyTwoName);

            elementByName.setValue(value);

            // The child is added to the master property and then to the list. The log line reads
            // the value back from the list by name.
            masterProperty.addChild(elementByName);

            list.addChild(elementByName);

            AppLogger.log(Level.INFO, toPrefix + tileType + space + oldPropertyName + underscore + propertyTwoName + separatorColon + ((SimpleProperty) list.getElementByName(propertyTwoName)).getValue());

            list.setEnabled(true);
        }
    }

    /**
     * Single entry point through which every step reaches ComponentReplacer.replaceComponent.
     */
    private static void migrateVisibilityProperty(Tile tile, String oldVisibilityName, String newVisibilityName, IndexedModelItem element, DefinitionLoader definitionLoader) {
        ComponentReplacer.replaceComponent(tile, oldVisibilityName, newVisibilityName, element, definitionLoader);
    }
}
