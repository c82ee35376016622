/*
 * Plain holder for a node's name, fully qualified name, type and write flag, extended by
 * KeyNodeInfo.
 */
package com.dravera.visu.logic.commands.project;

public class NodeInfo {
    String name;

    String fqn;

    String type;

    boolean isWritable;

}
