/*
 * An immutable device record built from JSON by a Gson deserializer. deserialize delegates to
 * fromJson, which checks the object's keys against a fixed list and reads the five fields. It
 * marks the device capable if the JSON says so or if its type is one of two named models.
 * createEmpty gives a record with both flags false and null strings.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Representation of a physical device in a project
 * 
 */
public final class VisuDevice extends BaseDeserializer<VisuDevice> {
	/**
	 * Type strings that make a device capable whatever its visucapable flag says.
	 */
	private final static String PMI_V507 = "PMI v507";
	private final static String PMI_V512 = "PMI v512";
	// Keys of a device JSON object
	private final static List<String> FIELD_NAMES = Arrays.asList("ip", "name", "type", "visucapable", "visudeployed");

    /**
     * Creates an empty device
     */
    public static VisuDevice createEmpty() {
        return new VisuDevice(false, null, false, null, null);
    }
    
    public VisuDevice(boolean visuDeployed, String name, boolean visucapable, String type, String ip) {
    	this.visuDeployed = visuDeployed;
		this.name = name;
		this.visuCapable = visucapable;
		this.type = type;
		this.ip = ip;
	}

    protected boolean getVisuDeployed() {
        return visuDeployed;
    }

    public String getName() {
        return name;
    }

    protected boolean getVisuCapable() {
        return visuCapable;
    }

    protected String getType() {
        return type;
    }

    protected String getIp() {
        return ip;
    }

    private final boolean visuDeployed;

	private final String name;

	private final boolean visuCapable;

    private final String type;

    private final String ip;

    /**
     * Create a {@link VisuDevice} from the according {@link JsonElement}.
     * PMI v507 and PMI v512 devices are always treated as visu capable.
     * 
     */
    public VisuDevice fromJson(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Gson's get returns null for an absent key, so each read below fails with a
        // NullPointerException if its key is missing.
        validateFields(jsonObject, FIELD_NAMES, FIELD_NAMES);

        boolean visuDeployed = jsonObject.get("visudeployed").getAsBoolean();
		String name = jsonObject.get("name").getAsString();
		boolean visucapable = jsonObject.get("visucapable").getAsBoolean();
		String type = jsonObject.get("type").getAsString();
		String ip = jsonObject.get("ip").getAsString();

        // For example, visucapable false with type "PMI v512" gives true, while false with any
        // other type gives false; the stored flag is this result, not the raw JSON value.
        boolean fulfillsCriteria = visucapable || type.equals(PMI_V507) || type.equals(PMI_V512);
        return new VisuDevice(visuDeployed, name, fulfillsCriteria, type, ip);
    }

	@Override
	public VisuDevice deserialize(JsonElement json, Type type, JsonDeserializationContext jdc) throws JsonParseException {
		return fromJson(json, type, jdc);
	}
}
