/*
 * Callback that decides whether a type node reached through the given path is accepted.
 */
package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.ITypeNode;

import java.util.List;

public interface NodeFilter {

    public boolean accept(List<INode> pPath, ITypeNode pTypeNode);
}
