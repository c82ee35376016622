package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.impl.ArrayTypeNode;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.model.enums.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A visitor object for collecting type nodes along a path pattern.
 * 
 */
public class TypeNodeCollector extends PathPattern {

	private final boolean caseSensitive;
	private final boolean requireWritable;
	private final DataType visuType;
	private int matchCount;
	private final int maxResults;
	private final List<Stack<INode>> results = new ArrayList<>();

	/**
	 * @param pMatch
	 *            a path pattern expressed as lowercased
	 * @param pVisuType
	 *            if not null restricts the selection to only type nodes of that type
	 * @param pMaxResults
	 *            the number of results to collect
	 * @param pCaseSensitive
	 *            case sensitive matching
	 * @param pRequireWritable
	 *            matches only if the attributes of the path are writable
	 */
	public TypeNodeCollector(String pMatch, DataType pVisuType, int pMaxResults, boolean pCaseSensitive,
			boolean pRequireWritable) {
		// Segments are matched as substrings, e.g. "trk" matches "Track1" when case insensitive.
		super(pCaseSensitive ? pMatch : pMatch.toLowerCase());
		this.visuType = pVisuType;
		this.maxResults = pMaxResults;
		this.caseSensitive = pCaseSensitive;
		this.requireWritable = pRequireWritable;

	}

	@Override
	boolean matches(Stack<INode> pStack, int pMatchI, int pWritableMask, int pIgnoredMask) {
		INode aCandidate = pStack.peek();
		// Unlike PathMatcher, a name that does not match still lets the walk go on to the
		// children.
		if (pMatchI < segments.length && !(aCandidate instanceof TypeNode)) {
			if (!NodePaths.matchesIgnoreMask(pIgnoredMask, aCandidate.getIgnoredMask())) {
				String aName = this.caseSensitive ? aCandidate.getName() : aCandidate.getNameLowerCase();
				if (aName.contains(segments[pMatchI])) {
					setMatched(true);
				}
			}
		}
		// An empty pattern splits to one empty segment, which every name contains.
		if (pMatchI >= segments.length) {
			// all segments have been matched or there were no segments
			if (aCandidate instanceof TypeNode) {
				// Array type nodes are never collected, only their element types.
				if (!(aCandidate instanceof ArrayTypeNode)) {
					TypeNode aTypeCandidate = (TypeNode) aCandidate;
					boolean aAccept = !requireWritable || NodePaths.isWritableMask(pWritableMask);
					if (aAccept && aTypeCandidate.getVisuType() != null
							&& (visuType == null || aTypeCandidate.getVisuType() == visuType)) {
						// matchCount counts every hit, even past maxResults, so the total stays
						// known.
						matchCount++;
						if (maxResults == -1 || results.size() < maxResults) {
							@SuppressWarnings("unchecked")
							Stack<INode> aCopy = (Stack<INode>) pStack.clone();
							results.add(aCopy);
						}
					}
				}
			}
		}
		// Always true: the whole tree is walked.
		return true;
	}

	public List<Stack<INode>> getResults() {
		return results;
	}

	public int getMatchCount() {
		return matchCount;
	}

}
