package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.impl.TypeNode;

import java.util.Stack;

/**
 * Matches a dot path exactly, segment by segment from the top, and keeps the first full match.
 */
public class PathMatcher extends PathPattern {

	private boolean matchAllNodes;

	private Stack<INode> matchedPath = null;

	/**
	 * @param pattern
	 *            designates the path to match a lowercased string delimited by
	 *            dots
	 * @param pMatchAllNode
	 *            look at all nodes when matching
	 */
	public PathMatcher(String pattern, boolean pMatchAllNode) {
		super(pattern);
		this.matchAllNodes = pMatchAllNode;
	}

	@Override
	public boolean matches(final Stack<INode> stack, final int matchI,
			final int writableMask, final int ignoredMask) {
		INode node = stack.peek();
		// Type nodes never consume a segment; they are descended through.
		if (matchI < segments.length && !(node instanceof TypeNode)) {
			// Nodes whose ignore mask matches are skipped without consuming a segment unless all
			// nodes are matched.
			if (matchAllNodes
					|| !NodePaths.matchesIgnoreMask(ignoredMask,
							node.getIgnoredMask())) {
				String name = node.getNameLowerCase();
				if (name.equals(segments[matchI])) {
					setMatched(true);
					// Last segment matched: the path is copied and returning false stops
					// descending here.
					if (matchI + 1 == segments.length) {
						// we are finished
						matchedPath = (Stack<INode>) stack.clone();
						NodePaths.pushTypeChild(matchedPath); // push type node
																// if it exists
						return false;
					}
				} else {
					return false;
				}
			}
		}
		// Once a path is found every later call returns false, so the walk stops expanding.
		return matchedPath == null;
	}

	public Stack<INode> getMatchedPath() {
		return matchedPath;
	}
}
