/*
 * Adjusts a node's loaded JSON by setting its "deviceType" to "PC" and marking the node enabled,
 * as a ComponentReplacer step.
 */
package com.dravera.visu.model.model.migrators.v3;

import com.google.gson.JsonObject;
import com.dravera.visu.model.model.migrators.ComponentReplacer;
import com.dravera.visu.model.model.VisuNode;

public class DevicePcMigrator extends ComponentReplacer {

	@Override
	public void onJsonLoaded(JsonObject jsonObject, VisuNode node) {
		applyPcDevice(jsonObject, node);
	}

	private static void applyPcDevice(JsonObject jsonObject, VisuNode node) {
		jsonObject.addProperty("deviceType", "PC");
		node.setEnabled(true);
	}

}
