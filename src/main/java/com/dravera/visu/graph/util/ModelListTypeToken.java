/*
 * Captures the generic type ArrayList<VisuDevice> as a Gson TypeToken, so the element type is
 * still known at runtime.
 */
package com.dravera.visu.graph.util;

import com.google.gson.reflect.TypeToken;
import com.dravera.visu.model.model.VisuDevice;

import java.util.ArrayList;

final class ModelListTypeToken extends TypeToken<ArrayList<VisuDevice>> {

}
