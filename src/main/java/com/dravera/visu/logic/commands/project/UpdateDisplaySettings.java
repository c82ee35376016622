/*
 * Applies display settings from the "data" object to the project's display element and returns it
 * serialized. readSettings copies each present value among screenResolution, columns, rows and
 * deviceType into fields. execute then writes only those settings to the display. Unreadable
 * values fail with 400 before the display is touched.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.DisplayElement;

import java.util.Map;
import java.util.UUID;

public class UpdateDisplaySettings extends ProjectEntityCommand {

    /**
     * Request values are kept here between readSettings and execute. The int fields default to 0,
     * so absence cannot be told from their value.
     */
    private String screenResolution;
    private int columns;
    private int rows;
    private String deviceType;

    public UpdateDisplaySettings(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        // displayUUID must be present, yet execute always edits getProjectModel().getDisplay()
        // without using it.
        return super.isValid() && getUuidParam("displayUUID") != null;
    }

    /**
     * Returns false after reporting when a present key cannot be read; missing keys are simply
     * skipped.
     */
    private boolean readSettings(JsonObject jsonObject) {
        try {
            if (jsonObject.has("screenResolution")) {
                screenResolution = JsonAccessor.getString(jsonObject, "screenResolution");
            }
            if (jsonObject.has("columns")) {
                columns = JsonAccessor.getInt(jsonObject, "columns");
            }
            if (jsonObject.has("rows")) {
                rows = JsonAccessor.getInt(jsonObject, "rows");
            }
            if (jsonObject.has("deviceType")) {
                deviceType = JsonAccessor.getString(jsonObject, "deviceType");
            }
            return true;
        } catch (FieldNotFoundException | ChainedException e) {
            ExceptionReporter.reportException(e);
        }
        return false;
    }

    @Override
    public void execute() {
        DisplayElement display = getProjectModel().getDisplay();
        JsonObject data = getJsonObjectParam("data");
        if (readSettings(getJsonObjectParam("data"))) {
            if (screenResolution != null) {
                display.setScreenResolution(screenResolution);
            }
            // Presence is tested on the raw JSON because columns and rows hold 0 when absent. So
            // {"rows":0} still sets rows to 0, while a missing key leaves the display value
            // untouched.
            if (data.has("columns")) {
                display.setColumns(columns);
            }
            if (data.has("rows")) {
                display.setRows(rows);
            }
            if (data.has("deviceType")) {
                display.setDeviceType(deviceType);
            }
            this.putData(display, new ChildrenExclusionStrategy());
            succeed();
        } else {
            this.fail(400);
        }
    }

    @Override
    public void rollback() {
    }
}
