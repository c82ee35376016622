package com.dravera.visu.graph.util;

import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.impl.DomainNode;
import com.dravera.visu.graph.model.impl.Node;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.model.impl.VariableNode;
import com.dravera.visu.model.enums.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Search for visible nodes in the tree.
 */
public class NodePaths {

	/**
	 * Match count of the last searchTypeNodes call.
	 */
	private int resultCount = 0;

	private INode root;
	private boolean overlapping;

	public NodePaths() {
		setRoot((INode) null);
	}

	public NodePaths(INode pRoot) {
		setRoot(pRoot);
	}

	public void setRoot(INode pRoot) {
		// A fresh placeholder is built each call so an empty or overlapping tree can still be
		// walked.
		PlaceholderNode aPlaceholder = new PlaceholderNode(this);
		if (pRoot == null) {
			this.root = aPlaceholder;
		} else {
			this.root = pRoot;
		}
		// The overlap check walks the root just set, so root must be assigned first.
		if (hasOverlap()) {
			// something is wrong; don't process into the tree
			this.root = aPlaceholder;
			overlapping = true;
		} else {
			overlapping = false;
			attachParameterType();
		}
	}

	private void attachParameterType() {
		// The first STRING type node in the whole tree, if any, becomes the only child of every
		// ParameterList found below.
		List<Stack<INode>> aParameters = searchTypeNodes("", false, 1, DataType.STRING.name(), false);
		if (aParameters.size() != 0) {
			TypeNode aType = topTypeNode(aParameters.get(0));
			aParameters = searchTypeNodes("Diag.Line.ParameterList", false, 1000, DataType.NUMBER.name(), false);
			for (Stack<INode> aParameter : aParameters) {
				// Pops the type node and its variable so the ParameterList parent is on top.
				aParameter.pop();
				aParameter.pop();
				INode aParameterList = aParameter.peek();
				if ("ParameterList".equals(aParameterList.getName())) {
					aParameterList.getChildren().clear();
					aParameterList.getChildren().add(aType);
				}
			}
		}

	}

	public boolean isOverlapping() {
		return overlapping;
	}

	/**
	 * @return true if the same object (path) appears multiple times in the tree
	 */
	private boolean hasOverlap() {
		PathCollector aCollector = new PathCollector();
		walk(aCollector);
		Set<String> aProgramNames = collectLowerCaseNames(aCollector.programPaths);
		Set<String> aMultiNames = collectLowerCaseNames(aCollector.multiPaths);
		// Overlap means an IEC61131 program and a MULTI program share a lower cased name.
		aProgramNames.retainAll(aMultiNames);
		return aProgramNames.size() > 0;
	}

	private static Set<String> collectLowerCaseNames(List<Stack<INode>> pPaths) {
		Set<String> aProgramNames = new HashSet<>();
		for (Stack<INode> aPath : pPaths) {
			Stack<INode> aCopy = (Stack<INode>) aPath.clone();
			// Each collected path ends with the program's DomainNode, so the cast holds for
			// PathCollector paths.
			DomainNode aDomain = (DomainNode) aCopy.pop();
			aProgramNames.add(aDomain.getNameLowerCase());
		}
		return aProgramNames;
	}

	/**
	 * @param pPath
	 *            e.g. {pss4000.net::uiApp.IO_CONFIG.}IO.*
	 * @return new string with stripped characters between brackets inclusive e.g IO.*
	 */
	public static String stripBraced(final String pPath) {
		// Braces do not nest: the first '}' resumes output, e.g. "a{b{c}d}e" gives "ade".
		char[] aStrCharArray = pPath.toCharArray();
		char[] aOutCharArray = new char[aStrCharArray.length];
		int aIndex = 0;
		boolean aWrite = true;
		for (char aCharacter : aStrCharArray) {
			if (aCharacter == '{') {
				aWrite = false;
			} else if (aCharacter == '}') {
				aWrite = true;
			} else if (aWrite ) {
				aOutCharArray[aIndex++] = aCharacter;
			}
		}
		return new String(aOutCharArray, 0, aIndex);
	}

	/**
	 * @param pPath
	 *            the dot delimited path to find
	 * @return the matched path, or null if none matched
	 */
	public Stack<INode> findPath(final String pPath) {
		return findPathMatching(pPath, false);
	}

	/**
	 * @param pPath
	 *            the path for finding a node starting with the top parent
	 * @return the matched path, or null if none matched
	 */
	public Stack<INode> findPathMatching(final String pPath, final boolean pAnyNode) {
		// The pattern is lower cased here and compared with lower cased node names.
		PathMatcher aMatcher = new PathMatcher(pPath.toLowerCase(), pAnyNode);
		walk(aMatcher);
		return aMatcher.getMatchedPath();
	}

	/**
	 * @param pMatch
	 *            e.g trk
	 * @param pRequireAttributes
	 *            if true, only type nodes on writable paths match; if false, match all type nodes
	 * @param pMaxItems
	 *            -1 collect all the hits
	 * @param pVisuTypeName
	 *            filter nodes by VisuType name
	 * @return a list of stack, with the path segments; use peek and pop of the Stack to access the information
	 *         containing the path's nodes in reverse order, from the matching nodes to the node at the root of the
	 *         matching node
	 */
	public List<Stack<INode>> searchTypeNodes(String pMatch, boolean pRequireAttributes, int pMaxItems,
			String pVisuTypeName, boolean pCaseSensitive) {
		resultCount = 0;
		DataType aType = (pVisuTypeName == null) ? null : DataType.fromName(pVisuTypeName);
		TypeNodeCollector aCollector = new TypeNodeCollector(pMatch, aType, pMaxItems, pCaseSensitive, pRequireAttributes);
		walk(aCollector);
		this.resultCount = aCollector.getMatchCount();
		return aCollector.getResults();
	}

	public int getResultCount() {
		return resultCount;
	}

	/**
	 * Returns true when the tested node should be skipped; a NET marked path only skips NET nodes.
	 */
	public static boolean matchesIgnoreMask(final int pNodeMask, final int pTestMask) {

		// a node without an ignore mask never matches
		if (pTestMask == 0) {
			return false;
		}
		// if target is Net
		if ((pNodeMask & Node.IGNORED_NET_TYPE) != 0) {
			return (pTestMask & Node.IGNORED_NET_TYPE) != 0;
		}
		return true;
	}

	public void walk(PathPattern pPattern) {
		visit(root, new Stack<INode>(), pPattern, 0, 0, 0);
	}

	/**
	 * Visits pNode and, while the visitor accepts, its children.
	 * 
	 * @param pNode
	 *            the current node in the visitor's path
	 * @param pPath
	 *            the visited path, with pNode on top
	 */
	private void visit(INode pNode, Stack<INode> pPath, PathPattern pVisitor, final int pStartMatchIdx,
			final int pIgnoredMask, final int pWritableMask) {
		pPath.push(pNode);
		int aStartMatchIdx = pStartMatchIdx;
		int aIgnoredMask = pIgnoredMask | pNode.getIgnoredMask();
		int aWritableMask = pWritableMask | pNode.getWritableAttributesMask();
		// Children are visited only while the visitor returns true; a matched node moves the next
		// segment index on by one.
		if (pVisitor.matches(pPath, aStartMatchIdx, aWritableMask, aIgnoredMask)) {
			if (pVisitor.isMatched()) {
				aStartMatchIdx++;
			}
			// Cleared so the flag does not leak to siblings or children.
			pVisitor.setMatched(false);
			for (INode aChild : pNode.getChildren()) {
				visit(aChild, pPath, pVisitor, aStartMatchIdx, aIgnoredMask, aWritableMask);
			}
			// aStartMatchIdx is local, so this has no effect on later calls.
			aStartMatchIdx--;
		}
		// Pops after the children so pPath holds the same nodes as before the call.
		pPath.pop();
	}

	/**
	 * @param pNode
	 *            parent of the possible only child
	 * @return the one-and-only child of the parent if it is a type node, else null
	 */
	public static TypeNode getOnlyTypeChild(INode pNode) {
		TypeNode aTypeChild = null;
		if (pNode.getChildren().size() == 1) {
			INode aOnlyChild = pNode.getChildren().get(0);
			if (aOnlyChild instanceof TypeNode) {
				aTypeChild = (TypeNode) aOnlyChild;
			}
		}
		return aTypeChild;
	}

	/**
	 * push last child to pStack if there is only one child and it is not a type node.
	 * 
	 * @param pStack
	 *            a stack with path segment nodes
	 * 
	 */
	public static void pushSingleChild(Stack<INode> pStack) {
		INode aNode = pStack.lastElement();
		if (aNode.getChildren().size() == 1) {
			INode aOnlyChild = aNode.getChildren().get(0);
			if (!(aOnlyChild instanceof TypeNode)) {
				pStack.push(aOnlyChild);
			}
		}
	}

	/**
	 * push last child to pStack if there is only one child and it is a type node.
	 * 
	 * @param pStack
	 *            a stack with path segment nodes
	 * 
	 */
	public static void pushTypeChild(Stack<INode> pStack) {
		INode aNode = pStack.lastElement();
		TypeNode aOnlyChild = getOnlyTypeChild(aNode);
		// A type node never gets its type child pushed, keeping one type node at the top at most.
		if (!(aNode instanceof TypeNode) && aOnlyChild != null) {
			pStack.push(aOnlyChild);
		}
	}

	/**
	 * @param pStack
	 *            a filled stack
	 * @return the type node at the top of the stack
	 */
	public static TypeNode topTypeNode(final Stack<INode> pStack) {
		// Returns null when the top is not a type node; throws on an empty stack.
		INode aTop = pStack.lastElement();
		TypeNode aTarget = null;
		if (aTop instanceof TypeNode) {
			aTarget = (TypeNode) aTop;
		}
		return aTarget;
	}

	public static boolean isWritable(final Stack<INode> pStack) {
		int aWritableMask = 0;
		for (INode aNode : pStack) {
			aWritableMask |= aNode.getWritableAttributesMask();
		}
		return isWritableMask(aWritableMask);
	}

	/**
	 * FSRESOURCE always wins; otherwise IEC61131 paths and ST paths check different bits, and
	 * unknown paths are not writable.
	 */
	public static boolean isWritableMask(int aWritableMask) {
		if ((aWritableMask & Node.WRITABLE_FSRESOURCE) != 0) {
			return false;
		}
		if ((aWritableMask & Node.WRITABLE_IEC61131) != 0) {
			if ((aWritableMask & Node.WRITABLE_LOCATION_TYPE) != 0) {
				// the path has a location type
				return false;
			}
			// path is IEC_61131
			if ((aWritableMask & Node.WRITABLE_GLOBAL_ROOT) != 0) {
				// global root is writable
				return true;
			}
			// not writable if variable is not a symbol class
			if ((aWritableMask & Node.WRITABLE_NO_SYMBOL_CLASS) != 0) {
				return false;
			}
			if ((aWritableMask & Node.WRITABLE_SYMBOL_CLASS) != 0) {
				return true;
			}
		} else {
			// Node is ST
			if ((aWritableMask & Node.WRITABLE_NOT_ST_CONNECTION_POINT) != 0) {
				return false;
			}
			if ((aWritableMask & Node.WRITABLE_ST_CONNECTION_POINT) != 0) {
				return true;
			}
		}

		// default is not writable
		return false;
	}

	/**
	 * Builds the path string of the nodes in pStack.
	 * 
	 * @param pStack
	 *            the path's nodes, from the root to the last node
	 * @param pStripBraced
	 *            strip prefixes of type {pss4000.net::uiApp procName.}
	 */
	public static String toPathString(final Stack<INode> pStack, final boolean pStripBraced) {
		int aIgnoredMask = 0;
		int aWritableMask = 0;
		StringBuilder aBraces = new StringBuilder();
		StringBuilder aPath = new StringBuilder();
		// name of the first node of the path
		String aProgramName = pStack.iterator().next().getName();
		boolean aMultiDomain = false;
		boolean aProgramTypeWritten = false;
		for (INode aNode : pStack) {
			aIgnoredMask |= aNode.getIgnoredMask();
			aWritableMask |= aNode.getWritableAttributesMask();
			if (aNode instanceof TypeNode) {
				continue;
			}

			String aNodeName = aNode.getName();
			if (aNode instanceof DomainNode) {
				if ("DIAG".equals(aNode.getName())) {
					aNodeName = "Diag";
				}
				if ("VAR_GLOBAL".equals(aNode.getName())) {
					aNodeName = "var_global";
				}
			}
			// Nodes matching the accumulated ignore mask are not written; they are replaced by the
			// braced prefix.
			boolean aEndProgram = matchesIgnoreMask(aIgnoredMask, aNode.getIgnoredMask());

			if ((aNode instanceof DomainNode)) {
				aMultiDomain = (aMultiDomain || "MULTI".equals(aNode.get_domainType()));
			}

			if (aNode instanceof VariableNode && aMultiDomain && !aProgramTypeWritten) {
				// a variable below a MULTI domain gets the IEC61131 marker once
				TypeNode aTypeNode = getOnlyTypeChild(aNode);
				if (aTypeNode != null) {
					if ("blockType".equals(aTypeNode.getNodeType())) {
						if ("IEC61131".equals(aTypeNode.get_domainType())) {
							aProgramTypeWritten = true;
							aPath.append("{IEC61131.}");
						}
					}
				}
			}
			if (!aEndProgram) {
				aPath.append(aNodeName).append('.');
			}
		}
		// A mask of all bits set is treated as an invalid state.
		if (aIgnoredMask == -1) {
			throw new IllegalStateException();
		}
		// Only one prefix is chosen, in this order of precedence.
		if ((aIgnoredMask & Node.IGNORED_NET_TYPE) != 0) {
			aBraces.append("{pss4000.net::}");
		} else if ((aIgnoredMask & Node.IGNORED_MULTI_TYPE) != 0) {
			aBraces.append("{").append("prj::").append(aProgramName).append(".user_prg.app." + "}");
		} else if ((aWritableMask & Node.WRITABLE_GLOBAL_ROOT) != 0) {
			aBraces.append("{").append("prj::").append(aProgramName).append(".user_prg." + "}");
		} else if ((aIgnoredMask & Node.IGNORED_IEC61131_TYPE) != 0) {
			aBraces.append("{").append("prj::").append(aProgramName).append(".user_prg.app.IEC61131.}");
		} else {
			aBraces.append("{").append("prj::").append(aProgramName).append(".}");
		}

		String aFullPath = aBraces.append(aPath).toString();
		if (pStripBraced) {
			aFullPath = stripBraced(aFullPath);
		}
		// Drops the trailing dot; a result with no characters at all makes substring throw.
		return aFullPath.substring(0, aFullPath.length() - 1);
	}

	public static void printPaths(List<Stack<INode>> pPaths, final boolean pStripBraced) {
		for (Stack<INode> aPath : pPaths) {
			System.err.println(toPathString(aPath, pStripBraced));
		}
	}

	/**
	 * @param pStack
	 *            the stack to clone and push the appropriate children
	 * @param pDomainChildren
	 *            if true take the merged children else take the tree children
	 * @return a path for each child
	 */
	@SuppressWarnings("unchecked")
	public static List<Stack<INode>> childPaths(Stack<INode> pStack, boolean pDomainChildren) {
		// Clones so the caller's stack is left unchanged; each child gets its own copy.
		Stack<INode> aCollector = (Stack<INode>) pStack.clone();
		List<INode> aChildren;
		if (pDomainChildren) {
			aChildren = aCollector.peek().getMergedChildren();
		} else {
			aChildren = aCollector.peek().getChildren();
		}
		List<Stack<INode>> aPaths = new ArrayList<>();
		for (INode aNode : aChildren) {
			Stack<INode> aChildStack = (Stack<INode>) aCollector.clone();
			aChildStack.push(aNode);
			pushTypeChild(aChildStack);
			// Device type children also take their single non-type child.
			if ("devicetype".equals(aNode.getNodeType())) {
				pushSingleChild(aChildStack);
			}
			aPaths.add(aChildStack);
		}
		return aPaths;
	}

}
