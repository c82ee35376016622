package com.dravera.visu.logic.commands.project;

/**
 * Represents a node in a project, containing information about its properties and write access.
 */
public class KeyNodeInfo extends NodeInfo {

    boolean isKey;

    boolean hasChildren;

    /**
     * Constructor
     * 
     * @param name Name of the node.
     * @param isKey Whether the node is key.
     * @param fqn Fully qualified name of the node.
     * @param hasChildren Whether the node has children.
     * @param type Exact type of the node.
     * @param isWritable Whether the node is writable.
     */
    public KeyNodeInfo(String name, boolean isKey, String fqn, boolean hasChildren, String type, boolean isWritable) {
        // All inherited fields are assigned here, because NodeInfo offers no constructor that
        // takes them.
        super();
        this.name = name;
        this.isKey = isKey;
        this.fqn = fqn;
        this.hasChildren = hasChildren;
        this.type = type;
        this.isWritable = isWritable;
    }    
}
