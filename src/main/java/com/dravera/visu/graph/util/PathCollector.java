/*
 * A PathPattern visitor that, during a NodePaths walk, files domain nodes into path lists by node
 * type. For GLOBALROOT it records child paths and the walk continues below. Program nodes record
 * their own path (IEC61131 into programPaths, MULTI into multiPaths, deduplicated by name) and
 * stop descent. NET and DIAG nodes record child paths and also stop descent. Any other node
 * returns true, so the walk goes on. A collector reused across walks keeps its earlier results.
 */
package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.impl.DomainNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Walks the tree and collects the paths of program, MULTI program, global root, NET and DIAG nodes.
 */
public class PathCollector extends PathPattern {

	private static final String IEC61131_DOMAIN = "IEC61131";
	private static final String MULTI_DOMAIN = "MULTI";
	private static final String NET_TYPE = "NET";
	private static final String DIAG_TYPE = "DIAG";
	private static final String PROGRAM_NODE_TYPE = "program";
	private static final String GLOBAL_ROOT_TYPE = "GLOBALROOT";

	public List<Stack<INode>> programPaths = new ArrayList<>();

	public List<Stack<INode>> multiPaths = new ArrayList<>();

	public List<Stack<INode>> globalRootPaths = new ArrayList<>();

	public List<Stack<INode>> netPaths = new ArrayList<>();

	public List<Stack<INode>> diagPaths = new ArrayList<>();

	@Override
	boolean matches(Stack<INode> pStack, int pMatchIdx, int pWritableMask, int pIgnoredMask) {
		INode aCandidate = pStack.peek();
		if (aCandidate instanceof DomainNode) {
			DomainNode aNode = (DomainNode) aCandidate;
			if (aNode instanceof DomainNode) {
				if (GLOBAL_ROOT_TYPE.equals(aNode.getNodeType())) {
					// collect the child paths and keep descending
					globalRootPaths.addAll(NodePaths.childPaths(pStack, false));
				} else if (PROGRAM_NODE_TYPE.equals(aNode.getNodeType())) {
					if (IEC61131_DOMAIN.equals(aNode.get_domainType())) {
						// The walk pops the same stack object after each visit, so a clone is
						// stored; otherwise the recorded path would change.
						programPaths.add((Stack<INode>) pStack.clone());
					} else if (MULTI_DOMAIN.equals(aNode.get_domainType())) {
						addMultiProgram((Stack<INode>) pStack.clone());
					}
					// Returning false keeps visit from entering this program's children, whatever
					// its domain type.
					return false;
				} else if (NET_TYPE.equals(aNode.getNodeType())) {
					// do not descend into NET items
					netPaths.addAll(NodePaths.childPaths(pStack, false));
					return false;
				} else if (DIAG_TYPE.equals(aNode.getNodeType())) {
					diagPaths.addAll(NodePaths.childPaths(pStack, false));
					return false;
				}
			}
		}
		// by default everything goes
		return true;
	}

	private void addMultiProgram(Stack<INode> pPath) {
		NodePaths.toPathString(pPath, false);
		for(Stack<INode> aStack: multiPaths) {
			// Duplicates are found by exact name of the path's last node, and the first path with
			// that name is kept.
			if (aStack.peek().getName().equals(pPath.peek().getName())) {
				return;
			}
		}
		multiPaths.add(pPath);
	}

	public List<Stack<INode>> getProgramPaths() {
		return programPaths;
	}
}
