/*
 * Reads a graph file's text through ZipTextReader into a Gson JsonObject, then turns that object
 * into a RootedGraph via GraphLoader or into a VisuDevice list. Call parseJson first; buildGraph
 * and parseDevices each take its result and keep no shared state.
 */
package com.dravera.visu.graph.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.graph.model.IEdgeNode;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.model.model.VisuDevice;

import java.lang.reflect.Type;
import java.util.List;

public class GraphReader {

    private static final String DEVICES_KEY = "devices";

    /**
     * @param jsonObj
     *            the graph in json form
     * @throws CorruptedFileException
     *             if the graph is missing
     */
    public static RootedGraph<INode, IEdgeNode> buildGraph(JsonObject jsonObj) throws CorruptedFileException {
        GraphLoader graphLoader = new GraphLoader();
        return graphLoader.load(jsonObj);
    }

    public static JsonObject parseJson(String pPath) throws JsonSyntaxException, CorruptedFileException {
        long start = System.currentTimeMillis();
        JsonParser parser = new JsonParser();
        ZipTextReader reader = new ZipTextReader(pPath);
        String parsedString = reader.readText();
        // The cast fails with ClassCastException when the top-level JSON value is not an object.
        JsonObject jsonObj = (JsonObject) parser.parse(parsedString);
        long end = System.currentTimeMillis();
        System.out.println("Time to parse file to json:" + (end - start));
        return jsonObj;
    }

    public static List<VisuDevice> parseDevices(JsonObject jsonObj) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The object from VisuDevice.createEmpty() handles every VisuDevice element instead of
        // plain reflection.
        gsonBuilder.registerTypeAdapter(VisuDevice.class, VisuDevice.createEmpty());
        Gson gson = gsonBuilder.create();
        Type arrayListTypeName = new ModelListTypeToken().getType();
        // Without a "devices" key, get returns null, and Gson then returns null rather than an
        // empty list.
        return gson.fromJson(jsonObj.get(DEVICES_KEY), arrayListTypeName);
    }

}
