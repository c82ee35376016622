/*
 * Builds a rooted directed graph from a parsed JSON object. load hands the object to populate,
 * which reads the array under "visugraph" and splits its entries into node and edge objects by
 * their "type" field. All nodes are created and registered by id in nodesById before any edge is
 * resolved. Once the edges are in place, each node's masks are updated and array type nodes expand
 * their ranges. Finally, MULTI type and domain nodes with the same name share a merged child list.
 * nodesById is never cleared, so a second load on the same instance would still see the first
 * graph's nodes in the mask and merge steps.
 */
package com.dravera.visu.graph.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.graph.model.IDomainNode;
import com.dravera.visu.graph.model.IEdgeNode;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.VisuGraphFactory;
import com.dravera.visu.graph.model.impl.ArrayTypeNode;
import com.dravera.visu.graph.model.impl.DomainNode;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.model.impl.VisuNodeType;
import com.dravera.visu.model.enums.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes a json object and creates the corresponding graph
 *
 */
public class GraphLoader {

    /**
     * JSON keys and type values read by populate and createNode. A domain node whose type name is
     * "PROJECT" becomes the graph root.
     */
    private static final String VISUGRAPH_KEY = "visugraph";
    private static final String SERVERS_KEY = "servers";
    private static final String DEVICES_KEY = "devices";
    private static final String ID_KEY = "id";
    private static final String DATA_KEY = "data";
    private static final String PROJECT_TYPE_NAME = "PROJECT";
    private static final String TARGET_KEY = "target";
    private static final String SOURCE_KEY = "source";
    private static final String EDGE_TYPE = "edge";
    private static final String NODE_TYPE = "node";
    private static final String TYPE_KEY = "type";

    // key is id
    private Map<String, INode> nodesById = new HashMap<>();

    /**
     * Fills a new NodeGraph from the "visugraph" array. It throws CorruptedFileException when that
     * array is absent.
     */
    public RootedGraph<INode, IEdgeNode> load(JsonObject pJson) throws CorruptedFileException {
        JsonObject aBootJson = new JsonObject();
        JsonObject aServers = pJson.getAsJsonObject(SERVERS_KEY);
        JsonArray aDevices = pJson.getAsJsonArray(DEVICES_KEY);
        aBootJson.add(SERVERS_KEY, aServers);
        aBootJson.add(DEVICES_KEY, aDevices);

        NodeGraph<INode, IEdgeNode> aGraph = new NodeGraph<>();
        populate(pJson, aGraph, VISUGRAPH_KEY);
        return aGraph;
    }

    private void populate(JsonObject pJson, RootedGraph<INode, IEdgeNode> pGraph, String pGraphName)
            throws CorruptedFileException {
        // Gson returns null for a missing member, which is turned into CorruptedFileException
        // here.
        JsonArray aArray = pJson.getAsJsonArray(pGraphName);
        if (aArray == null) {
            throw new CorruptedFileException("Doesn't contain " + pGraphName);
        }
        List<JsonObject> aNodeList = new ArrayList<>();
        List<JsonObject> aEdgeList = new ArrayList<>();
        // Each element must be a JSON object with a "type" member. Entries whose type is neither
        // "node" nor "edge" are dropped.
        for (JsonElement aElement : aArray) {
            JsonObject aObject = (JsonObject) aElement;
            JsonElement aNodeType = aObject.get(TYPE_KEY);
            if (aNodeType.getAsString().equals(NODE_TYPE)) {
                aNodeList.add(aObject);
            } else if (aNodeType.getAsString().equals(EDGE_TYPE)) {
                aEdgeList.add(aObject);
            }
        }
        // Nodes are built before edges so that every edge endpoint id can already be found in
        // nodesById.
        for (JsonObject aObject : aNodeList) {
            INode aNode = createNode(aObject);
            if (aNode instanceof IDomainNode) {
                String aType = ((IDomainNode) aNode).getTypeName();
                // With NodeGraph, setRootNode overwrites the root, so the last PROJECT node in the
                // array wins.
                if (aNode instanceof IDomainNode
                        && aType.equals(PROJECT_TYPE_NAME)) {
                    pGraph.setRootNode(aNode);
                }
            }

            pGraph.addVertex(aNode);
        }
        // Endpoints are looked up by id. An id that names no node yields null, and getChildren on
        // a null source throws. The target is also appended to the source's children, so child
        // order follows edge order in the array.
        for (JsonObject aNode : aEdgeList) {
            JsonElement aSourceId = aNode.get(SOURCE_KEY);
            String aSource = aSourceId.getAsString();
            JsonElement aTargetId = aNode.get(TARGET_KEY);
            String aTarget = aTargetId.getAsString();
            INode aSourceNode = nodesById.get(aSource);
            INode aTargetNode = nodesById.get(aTarget);
            IEdgeNode aEdge = VisuGraphFactory.FACTORY.createEdgeNode();
            aEdge.setSource(aSourceNode);
            aEdge.setTarget(aTargetNode);
            aSourceNode.getChildren().add(aTargetNode);
            pGraph.addEdge(aEdge, aSourceNode, aTargetNode);
        }
        // Runs only after every edge has been added to the graph and to the children lists.
        for (INode aNode : nodesById.values()) {
            aNode.updateMasks();
            if (aNode instanceof ArrayTypeNode) {
                ArrayTypeNode aArraNode = (ArrayTypeNode) aNode;
                aArraNode.expandRanges();
            }
        }
        // Merging comes last, after the masks and ranges of all nodes are final.
        mergeMultiNodes(nodesById.values());
    }

    /**
     * MULTI type and domain nodes sharing a name get the union of their children, sorted by name, where they have
     * fewer children than that union.
     * 
     * @param pNodes
     *            the nodes of the graph
     */
    private static void mergeMultiNodes(Collection<INode> pNodes) {
        // Groups MULTI type and domain nodes by their exact, case-sensitive name.
        Map<String, List<INode>> aMap = new HashMap<>();
        for (INode aNode : pNodes) {
            if ("MULTI".equals(aNode.get_domainType())) {
                if (aNode instanceof TypeNode || aNode instanceof DomainNode) {
                    List<INode> aList = aMap.get(aNode.getName());
                    if (aList == null) {
                        aList = new ArrayList<>();
                        aMap.put(aNode.getName(), aList);
                    }
                    aList.add(aNode);
                }
            }
        }
        for (Map.Entry<String, List<INode>> aEntry : aMap.entrySet()) {
            if (aEntry.getValue().size() > 1) {
                // more than one
                Map<String, INode> aCollected = new HashMap<>();
                for (INode aNode : aEntry.getValue()) {
                    for (INode aChild : aNode.getChildren()) {
                        aCollected.put(aChild.getName(), aChild);
                    }
                }
                // Example: node A has children {y, x} and node B has {y, z}. The union is {x, y,
                // z} after sorting, and both A and B get it because 2 < 3.
                List<INode> aChildren = new ArrayList<>(aCollected.values());
                Collections.sort(aChildren, new NodeNameComparator());
                for (INode aNode : aEntry.getValue()) {
                    // A node whose child count is already at least the union size keeps its own
                    // list.
                    if (aNode.getChildren().size() < aChildren.size()) {
                        /**
                         * A smaller number of children have been found, replace.
                         */
                        aNode.setMergedChildren(aChildren);
                    }
                }
            }
        }

    }

    /**
     * The node kind comes from data.type through VisuNodeType.valueOf, which throws
     * IllegalArgumentException for an unknown name. The whole data object goes to the factory.
     */
    private INode createNode(JsonObject pJson) {
        INode aNode = VisuGraphFactory.FACTORY.createNode(
                VisuNodeType.valueOf(pJson.get(DATA_KEY).getAsJsonObject().get(TYPE_KEY).getAsString()),
                pJson.get(DATA_KEY).getAsJsonObject());
        String aId = pJson.get(ID_KEY).getAsString();
        aNode.getNodeIndex();
        // The suffix is stripped before the node is registered, so later steps see the trimmed
        // name.
        stripPlcSuffix(aNode);

        nodesById.put(aId, aNode);
        return aNode;
    }

    /**
     * There are instances, where a data type is represented by <data type>_PLC. If it exists strip the suffix.
     * 
     * @param pTreeNode
     *            a node
     * 
     */
    private static void stripPlcSuffix(INode pTreeNode) {
        // The test uppercases the name, so "X_plc" also matches. The trimmed name keeps its
        // original case.
        final String aSuffix = "_PLC";
        if (pTreeNode instanceof TypeNode) {
            final String aName = pTreeNode.getName();
            if (aName.toUpperCase().endsWith(aSuffix)) {
                // it's a type node whose name ends with the suffix
                String aTrimmedName = aName.substring(0, aName.length() - aSuffix.length());
                // "X_PLC" becomes "X" only when DataType.fromName("X") is non-null; otherwise the
                // name is left unchanged.
                if (DataType.fromName(aTrimmedName) != null) {
                    // the trimmed name is in a valid type name list; it
                    // means that the node name is the type name combined with
                    // '_PLC'
                    pTreeNode.setName(aTrimmedName);
                }
            }
        }

    }

}
