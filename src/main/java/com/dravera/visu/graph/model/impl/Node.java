/*
 * Holds the state shared by every graph node: name, node type, index, domain type, writable
 * attribute names and the two child lists. Children form a live list that callers fill in place,
 * while merged children are an optional replacement view that can be set at most once. updateMasks
 * turns the writable attribute names and the node type into two bit masks through static lookup
 * tables, so it has to run after those values are set and again after they change. Both ordering
 * methods return 0 for any pair of nodes.
 */
package com.dravera.visu.graph.model.impl;

import com.dravera.visu.graph.model.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class store information of Nodes (Domains, Variables, etc)
 */
public abstract class Node implements INode {

	private String nodeType = null;
	private Set<String> writableAttributes = null;
	private String name = null;
	private long nodeIndex = -1;
	private String domainType;
	
	/**
	 * Created eagerly and returned as the same object by getChildren, so callers such as
	 * ArrayTypeNode add children directly to it.
	 */
	private transient List<INode> children = new ArrayList<INode>();
	private transient List<INode> mergedChildren = null;
	private transient String nameLowerCase = null;


	@Override
	public void setMergedChildren(List<INode> mergedChildren) {
		// Only a non-null value blocks a later call; passing null leaves the field unset and
		// another call is still allowed.
		if (this.mergedChildren != null) {
			throw new IllegalStateException("Merged children can only be set once");
		}
		this.mergedChildren = mergedChildren;
	}

	@Override
	public List<INode> getMergedChildren() {
		// Falls back to the live children list until merged children are set, so callers can
		// always iterate the result.
		return mergedChildren == null ? getChildren() : mergedChildren;
	}

	/**
	 * get all children
	 */
	@Override
	public List<INode> getChildren() {
		return children;
	}


	/**
	 * Both masks stay -1 until updateMasks runs, which tells "not computed" apart from a computed
	 * 0.
	 */
	private transient int writableAttributesMask = -1;
	private transient int ignoredMask = -1;

	/**
	 * Single-bit flags OR-ed into writableAttributesMask; WRITABLE_DEFAULT is not in the lookup
	 * map and is used only when the attribute set is empty.
	 */
	public static int WRITABLE_FSRESOURCE = 0x1;
	public static int WRITABLE_IEC61131 = 0x2;
	public static int WRITABLE_LOCATION_TYPE = 0x4;
	public static int WRITABLE_GLOBAL_ROOT = 0x8;
	public static int WRITABLE_NO_SYMBOL_CLASS = 0x10;
	public static int WRITABLE_SYMBOL_CLASS = 0x20;
	public static int WRITABLE_NOT_ST_CONNECTION_POINT = 0x40;
	public static int WRITABLE_ST_CONNECTION_POINT = 0x80;
	public static int WRITABLE_DEFAULT = 0x100;                                                                                // Used if writable set not contains any information

	/**
	 * updateMasks assigns ignoredMask exactly one of these flags or 0, never a combination;
	 * IGNORED_DEFAULT is not in the map.
	 */
	public static int IGNORED_PROJECT_TYPE = 0x1;
	public static int IGNORED_TASK_TYPE = 0x2;
	public static int IGNORED_DEVICE_TYPE = 0x4;
	public static int IGNORED_IEC61131_TYPE = 0x8;
	public static int IGNORED_MULTI_TYPE = 0x10;
	public static int IGNORED_FSRESOURCE_TYPE = 0x20;
	public static int IGNORED_STRESOURCE_TYPE = 0x40;
	public static int IGNORED_NET_TYPE = 0x80;
	public static int IGNORED_DEFAULT = 0x100;

	/**
	 * Keys are lower case. Writable names are looked up exactly as stored, while the node type is
	 * lowercased before its lookup.
	 */
	private static transient Map<String, Integer> writableMaskMap = new HashMap<String, Integer>();
	private static transient Map<String, Integer> ignoredMaskMap = new HashMap<String, Integer>();

	static {
		writableMaskMap.put("fsresource", WRITABLE_FSRESOURCE);
		writableMaskMap.put("iec61131", WRITABLE_IEC61131);
		writableMaskMap.put("locationtype", WRITABLE_LOCATION_TYPE);
		writableMaskMap.put("globalroot", WRITABLE_GLOBAL_ROOT);
		writableMaskMap.put("no_symbolclass", WRITABLE_NO_SYMBOL_CLASS);
		writableMaskMap.put("symbolclass", WRITABLE_SYMBOL_CLASS);
		writableMaskMap.put("notstconnectionpoint", WRITABLE_NOT_ST_CONNECTION_POINT);
		writableMaskMap.put("stconnectionpoint", WRITABLE_ST_CONNECTION_POINT);

		ignoredMaskMap.put("project", IGNORED_PROJECT_TYPE);
		ignoredMaskMap.put("task", IGNORED_TASK_TYPE);
		ignoredMaskMap.put("device", IGNORED_DEVICE_TYPE);
		ignoredMaskMap.put("iec61131", IGNORED_IEC61131_TYPE);
		ignoredMaskMap.put("multi", IGNORED_MULTI_TYPE);
		ignoredMaskMap.put("fsresource", IGNORED_FSRESOURCE_TYPE);
		ignoredMaskMap.put("stresource", IGNORED_STRESOURCE_TYPE);
		ignoredMaskMap.put("net", IGNORED_NET_TYPE);
		// Maps a second key to the same flag, so "device" and "devicetype" both give 0x4.
		ignoredMaskMap.put("devicetype", IGNORED_DEVICE_TYPE);
	}

	@Override
	public void updateMasks() {

		// reset both masks
		writableAttributesMask = 0;
		ignoredMask = 0;

		// An empty set gives 0x100, but a set holding only unknown names gives 0. For example,
		// {"iec61131", "symbolclass", "other"} yields 0x2 | 0x20 = 0x22.
		if (this.getWritableAttributes().isEmpty()) {
			writableAttributesMask = WRITABLE_DEFAULT;
		} else {
			for (String n : this.getWritableAttributes()) {
				if (writableMaskMap.get(n) != null) {
					writableAttributesMask |= writableMaskMap.get(n);
				}
			}
		}

		// A node type of "DeviceType" is lowercased to "devicetype" and gives 0x4; a null or
		// unknown type leaves the mask at 0.
		if (getNodeType() != null && ignoredMaskMap.containsKey(getNodeType().toLowerCase())) {
			ignoredMask = ignoredMaskMap.get(getNodeType().toLowerCase());
		}

	}


	protected Node() {
	}

	@Override
	public String getNodeType() {
		return nodeType;
	}

	@Override
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public String getName() {
		return name;
	}


	@Override
	public String getNameLowerCase() {
		// Computed once from the name current at the first call and kept afterwards, so the name
		// must already be non-null by then.
		if (nameLowerCase == null) {
			nameLowerCase = getName().toLowerCase();
		}
		return nameLowerCase;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Set<String> getWritableAttributes() {
		if (writableAttributes == null) {
			writableAttributes = new HashSet<String>();
		}
		return writableAttributes;
	}

	@Override
	public int getWritableAttributesMask() {
		return writableAttributesMask;
	}

	@Override
	public int getIgnoredMask() {
		return ignoredMask;
	}

	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append(" (name: ");
		buffer.append(name);
		buffer.append(')');
		buffer.append(" (nodeType: ");
		buffer.append(nodeType);
		buffer.append(')');

		return buffer.toString();
	}

	/**
	 * Always 0, so any two nodes compare equal.
	 */
	public int compareNodes(INode o) {
		return 0;
	}

	@Override
	public int compareTo(INode o) {
		return compareNodes(o);
	}


	@Override
	public long getNodeIndex() {
		return nodeIndex;
	}


	@Override
	public void setNodeIndex(long nodeIndex) {
		this.nodeIndex = nodeIndex;
	}

	/**
	 * Stores the given set, even null; getWritableAttributes then creates an empty one on demand,
	 * while getWritable returns null. The masks are not recomputed here.
	 */
	public void setWritable(Set<String> writable) {
		this.writableAttributes = writable;
	}


	public Set<String> getWritable() {
		return this.writableAttributes;
	}

	@Override
	public void set_domainType(String domainType) {
		this.domainType = domainType;
	}

	@Override
	public String get_domainType() {
		return this.domainType;
	}
}
