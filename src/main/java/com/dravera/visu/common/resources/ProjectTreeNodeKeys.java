package com.dravera.visu.common.resources;

/**
 * Project tree node keys constants.
 */
public class ProjectTreeNodeKeys {

    /**
     * Node key identifier for the multiple files node container.
     */
    public static final String multiNodeKey = "controlProjectTreeNode_MULTI";

    /**
     * Node key identifier for the 1131 node container.
     */
    public static final String node1131Key = "controlProjectTreeNode_1131";

    /**
     * Node key identifier for the NET node container.
     */
    public static final String netNodeKey = "controlProjectTreeNode_NET";

    /**
     * Node key identifier for the DIAG node container.
     */
    public static final String diagNodeKey = "controlProjectTreeNode_DIAG";

    /**
     * Node key identifier for the GLOBAL node container.
     */
    public static final String globalNodeKey = "controlProjectTreeNode_GLOBAL";

}
