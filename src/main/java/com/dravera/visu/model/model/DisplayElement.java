package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.UUID;

/**
 * Representation of a display in a visualization <br>
 * <br>
 * Example:
 *
 * <pre>
 * {
 *     "screenResolution": "4:3",
 *     "rows": 1,
 *     "columns": 1,
 *     "type": "display",
 *     "name": "Display",
 *     "id": "8374d1d8-ace3-44a3-83a7-f75da7d2b07e",
 *     "deviceType": "Panel"
 * }
 * </pre>
 */
public final class DisplayElement extends ModelItem {
	/** Type identifier for displays */
	protected static final VisuObjectType ELEMENT_TYPE = VisuObjectType.DISPLAY;

	/** Identifier for the screen resolution attribute */
	public static final String SCREEN_RESOLUTION_KEY = "screenResolution";
	
	/** Identifier for the columns attribute */
	public static final String COLUMNS_KEY = "columns";
	
	/** Identifier for the rows attribute */
	public static final String ROWS_KEY = "rows";
	
	/** Identifier for the device type attribute */
    public static final String DEVICE_TYPE_KEY = "deviceType";

	/** Default name of a display */
	protected static final String DISPLAY_NAME = "Display";
	
	/** Device type of a PC display */
    public static final String PC_TYPE = "PC";

    /**
     * Set only by readFields or the full constructor; the no-argument constructor leaves these
     * null and zero.
     */
    private String screenResolution;
	private int columns;
	private int rows;
    private String deviceType;

	protected DisplayElement() {
		super(ELEMENT_TYPE);
	}

    /**
     * The name is always the default display name, whatever the JSON or caller would use.
     */
    protected DisplayElement(UUID id, String screenResolution, int columns, int rows, String deviceType) {
        super(ELEMENT_TYPE, DISPLAY_NAME, id);
        this.screenResolution = screenResolution;
        this.columns = columns;
        this.rows = rows;
        this.deviceType = deviceType;
    }
	
	/**
	 * Displays have no children, so this does nothing.
	 * 
	 * @param node  VisuNode to add
	 */
	@Override
	public void addChild(VisuNode node) {}
	
	/** @see {@link #addChild(VisuNode)} */
	@Override
	public void removeChild(VisuNode node) {}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * A display always reports false here, whatever its fields hold.
	 */
	@Override
	public boolean isValid() {
		return false;
	}

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

	/**
	 * The base fields are read first; a missing key among the four display keys leaves the earlier
	 * setters already applied before the exception is thrown.
	 */
	@Override
	protected void readFields(JsonObject json) throws ChainedException {
		super.readFields(json);

		try {
			setScreenResolution(JsonAccessor.getString(json, SCREEN_RESOLUTION_KEY));
			setColumns(JsonAccessor.getInt(json, COLUMNS_KEY));
			setRows(JsonAccessor.getInt(json, ROWS_KEY));
            setDeviceType(JsonAccessor.getString(json, DEVICE_TYPE_KEY));
		} catch (FieldNotFoundException | ChainedException e) {
			// Both lookup failures are wrapped alike, with the whole JSON text in the message.
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}
}
