package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;

import java.util.Stack;

public abstract class PathPattern {
	protected String[] segments;
	private boolean matched;

	public PathPattern() {

	}

	/**
	 * @param pattern string whose segments are delimited by dots; callers lower case it for a case-insensitive match.
	 */
	public PathPattern(String pattern) {
		segments = pattern.split("\\.");
	}

	/**
	 * Visitor callback for each node on the walk; stack top is the current node, matchIndex the
	 * next segment to match; return false to skip the children.
	 */
	abstract boolean matches(final Stack<INode> stack, final int matchIndex, final int writableMask, final int ignoredMask);

	public boolean isMatched() {
		return matched;
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}

}
