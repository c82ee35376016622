/*
 * Answers a client's data request for one project: either browsing the project tree or searching
 * for variables by name. The JSON under "requestData" is parsed by readRequest in both isValid and
 * execute, and its isTree flag picks the handler. handleTreeRequest returns the group nodes, a
 * group's paths, or a path's children, splitting large arrays into pages of PAGE_SIZE.
 * handleVariableRequest fuzzy-matches visu and system variables, searches device type nodes, and
 * fills one SearchResult with lists, totals, highlight masks and an exact match. Each handler
 * hands its result to putData and then calls succeed.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dravera.visu.graph.model.INode;
import com.dravera.visu.graph.model.impl.ArrayTypeNode;
import com.dravera.visu.graph.model.impl.TypeNode;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.graph.util.PathCollector;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.enums.DataType;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.TypedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RequestDataCommand extends ProjectCommand {

	public static final String REQUEST_DATA = "requestData";
	/**
	 * Arrays with more children than this are listed as range entries instead of single children,
	 * unless the request already names a range.
	 */
	public static final int PAGE_SIZE = 100;

	/**
	 * Finds the first bracketed range in a path such as "plc.arr[100...199]"; groups 3 and 4 hold
	 * the inclusive bounds, 100 and 199 here.
	 */
	private static final Pattern ARRAY_RANGE_PATTERN = Pattern.compile("(.*?)(\\[([0-9]+)\\.\\.\\.([0-9]+)\\])(.*)");

	public RequestDataCommand(VisuAction action, UUID projectId, ProjectController ctrl,
	        Map<String, Object> params) {
		super(action, projectId, ctrl, params);
	}

	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void prepare() {
	}

	@Override
	public boolean isValid() {
		DataRequest request = readRequest();
		// fromName returns null for an unknown name (as execute reads it), so an unknown type
		// makes the request invalid.
		boolean validDataType = request.dataType == null || DataType.fromName(request.dataType) != null;
		// Tree requests skip the base check and need no filter; searches need a filter and a known
		// or absent data type.
		return request.isTree || (super.isValid() && request.filter != null && validDataType);
	}

	@Override
	public void execute() {
		// readRequest builds a fresh object on every call, so execute parses and trims again
		// rather than reusing the copy from isValid.
		DataRequest request = readRequest();
		if (request.isTree) {
			this.handleTreeRequest(request);
		} else {
			this.handleVariableRequest(request);
		}
	}

	private DataRequest readRequest() {
		JsonElement element = (JsonElement) this.getParams().get(REQUEST_DATA);
		DataRequest request = new Gson().fromJson(element, DataRequest.class);
		// Trimming keeps stray whitespace out of path lookups and matching; a null filter stays
		// null, which in tree mode means loading the top-level groups.
		request.filter = request.filter == null ? null : request.filter.trim();
		return request;
	}

	/**
	 * Walks the whole graph on every call, so each branch below collects only when it needs a
	 * group list.
	 */
	private PathCollector collectNodeGroups() {
		PathCollector collector = new PathCollector();
		this.getProjectModel().getGraphHelper().walk(collector);
		return collector;
	}

	private void handleTreeRequest(DataRequest request) {
		List<KeyNodeInfo> instancePaths;
		if (request.filter == null) {
			PathCollector collector = this.collectNodeGroups();
			// basic loading - the top nodes
			instancePaths = new ArrayList<>();
			// The fourth argument marks whether the entry has children, so a group shows as
			// expandable only if the walk found paths of that kind.
			instancePaths.add(new KeyNodeInfo("controlProjectTreeNode_MULTI", true, "controlProjectTreeNode_MULTI",
			        !collector.multiPaths.isEmpty(), null, false));
			instancePaths.add(new KeyNodeInfo("controlProjectTreeNode_1131", true, "controlProjectTreeNode_1131",
					!collector.programPaths.isEmpty(), null, false));
			instancePaths.add(new KeyNodeInfo("controlProjectTreeNode_GLOBAL", true, "controlProjectTreeNode_GLOBAL",
					!collector.globalRootPaths.isEmpty(), null, false));
			instancePaths.add(new KeyNodeInfo("controlProjectTreeNode_NET", true, "controlProjectTreeNode_NET",
					!collector.netPaths.isEmpty(), null, false));
			instancePaths.add(new KeyNodeInfo("controlProjectTreeNode_DIAG", true, "controlProjectTreeNode_DIAG",
					!collector.diagPaths.isEmpty(), null, false));

			this.putData(instancePaths, new ExclusionStrategy[0]);
		} else {
			if ("controlProjectTreeNode_MULTI".equals(request.filter)) {
				PathCollector collector = this.collectNodeGroups();
				this.putData(toEntries(collector.multiPaths), new ExclusionStrategy[0]);
			} else if ("controlProjectTreeNode_1131".equals(request.filter)) {
				PathCollector collector = this.collectNodeGroups();
				this.putData(toEntries(collector.programPaths), new ExclusionStrategy[0]);
			} else if ("controlProjectTreeNode_NET".equals(request.filter)) {
				PathCollector collector = this.collectNodeGroups();
				this.putData(toEntries(collector.netPaths), new ExclusionStrategy[0]);
			} else if ("controlProjectTreeNode_DIAG".equals(request.filter)) {
				PathCollector collector = this.collectNodeGroups();
				this.putData(toEntries(collector.diagPaths), new ExclusionStrategy[0]);
			} else if ("controlProjectTreeNode_GLOBAL".equals(request.filter)) {
				PathCollector collector = this.collectNodeGroups();
				this.putData(toEntries(collector.globalRootPaths), new ExclusionStrategy[0]);
			} else {

				// A filter produced by createRangeEntry, e.g. "plc.arr[100...199]", yields the
				// range {100, 199} and is cut back to "plc.arr" before the path lookup.
				int[] instanceRange = null;
				// find a path as defined in the request
				instanceRange = parseArrayRange(request.filter);
				if (instanceRange != null) {
					request.filter = request.filter.substring(0, request.filter.indexOf('['));
				}
				Stack<INode> path = this.getProjectModel().getGraphHelper().findPath(request.filter);

				List<KeyNodeInfo> nodes = buildChildEntries(path, instanceRange);

				// buildChildEntries returns null when the path does not end in an array type, and
				// then the plain child paths are listed.
				this.putData(nodes == null ? toEntries(NodePaths.childPaths(path, true)) : nodes,
						new ExclusionStrategy[0]);
			}
		}
		this.succeed();
	}

	private static int[] parseArrayRange(String fqn) {
		int[] instanceRange = null;
		Matcher matcher = ARRAY_RANGE_PATTERN.matcher(fqn);
		if (matcher.find()) {
			int min = Integer.parseInt(matcher.group(3));
			int max = Integer.parseInt(matcher.group(4));
			instanceRange = new int[] { min, max };
		}
		return instanceRange;
	}

	/**
	 * For an array, lists the children in the requested range, or all of them when there are at
	 * most PAGE_SIZE, or else range entries. With 250 children and no range, j takes 0 and 100
	 * (the loop runs while j <= 150), giving [0...99] and [100...199]; the remainder 50 adds
	 * [200...249]. With exactly 200 children the remainder is 0, so only two ranges are made.
	 */
	private static List<KeyNodeInfo> buildChildEntries(Stack<INode> nodes, int[] instanceRange) {
		TypeNode node = NodePaths.topTypeNode(nodes);
		boolean isVisuVariable = isVisuVisible(nodes);
		List<KeyNodeInfo> collection = null;
		if (node instanceof ArrayTypeNode) {
			KeyNodeInfo parent = toEntry(nodes);
			List<INode> children = ((ArrayTypeNode) node).getChildren();
			if (instanceRange != null || children.size() <= RequestDataCommand.PAGE_SIZE) {
				int first = instanceRange == null ? 0 : instanceRange[0];
				int last = instanceRange == null ? children.size() - 1
						: instanceRange[1];
				collection = new ArrayList<>();
				List<Stack<INode>> childPaths = NodePaths.childPaths(nodes, false);
				// Clamping keeps the range inside the child list: [0...500] on 250 children lists
				// 0 to 249, and a range whose start exceeds its end yields an empty list.
				first = Math.max(first, 0);
				last = Math.min(last, childPaths.size() - 1);
				for (int i = first; i <= last; i++) {
					collection.add(toEntry(childPaths.get(i)));
				}
			} else {
				if (children.size() > RequestDataCommand.PAGE_SIZE) {
					collection = new ArrayList<>();
					for (int j = 0; j <= children.size() - RequestDataCommand.PAGE_SIZE; j += RequestDataCommand.PAGE_SIZE) {
						collection.add(createRangeEntry(parent.fqn, j, RequestDataCommand.PAGE_SIZE, isVisuVariable));
					}
					int r = children.size() % RequestDataCommand.PAGE_SIZE;
					if (r > 0) {
						int start = children.size() - r;
						collection.add(createRangeEntry(parent.fqn, start, r, isVisuVariable));
					}
				}
			}
		}
		return collection;
	}

	/**
	 * The end bound is inclusive: start 100 with size 100 gives "[100...199]". The entry's path is
	 * the array path plus this suffix, so requesting it returns through parseArrayRange.
	 */
	private static KeyNodeInfo createRangeEntry(String fqn, int start, int size, boolean isVisuVariable) {
		String rangeName = "[" + start + "..." + (start + size - 1) + "]";
		return new KeyNodeInfo(rangeName, false, fqn + rangeName, true,
				null, isVisuVariable);
	}

	private static List<KeyNodeInfo> toEntries(List<Stack<INode>> paths) {
		List<KeyNodeInfo> jsonNodes = new ArrayList<>();
		for (Stack<INode> nodes : paths) {
			jsonNodes.add(toEntry(nodes));
		}
		return jsonNodes;
	}

	/**
	 * Pops two nodes from a clone, so the caller's stack is untouched and the path needs at least
	 * two nodes. A type node at the top takes its label from the node below it plus its own
	 * display name; any other node uses its own name.
	 */
	private static KeyNodeInfo toEntry(Stack<INode> nodes) {
		String fqn = NodePaths.toPathString(nodes, true);
		boolean isVisuVariable = isVisuVisible(nodes);
		String displayName = null;
		Stack<INode> topTwo = (Stack<INode>) nodes.clone();
		INode topNode = topTwo.pop();
		INode secondTopNode = topTwo.pop();
		INode presenter = secondTopNode;
		if (topNode instanceof TypeNode) {
			displayName = ((TypeNode) topNode).getDisplayName();
		} else {
			presenter = topNode;
		}
		return new KeyNodeInfo(presenter.getName(), false, fqn, !topNode.getChildren().isEmpty(),
		        displayName, isVisuVariable);
	}

	/**
	 * When includeVisuVariables is false both lists stay empty but non-null, and only device
	 * variables are searched.
	 */
	private void handleVariableRequest(DataRequest request) {
		DataType dataType = DataType.fromName(request.dataType);
		Project project = this.getProjectModel();

		SearchResult result = new SearchResult();
		if (request.includeVisuVariables) {
			result.visuvars = new ArrayList<MaskedVariable>();
			result.systemvars = new ArrayList<MaskedVariable>();
			// The filter is lowercased once here because matchesFuzzy lowercases only the source
			// characters; isValid requires the filter to be non-null for these requests.
			char[] filterChars = request.filter.toLowerCase().toCharArray();

			result.totalVisuVarsFound += RequestDataCommand.matchVisuVariables(result, project, request.filter,
					request.writableOnly, dataType, request.maxVarCount, filterChars,
					project.getVisuVariables(), result.visuvars);
			result.totalSystemVarsFound += RequestDataCommand.matchVisuVariables(result, project, request.filter,
					request.writableOnly, dataType, request.maxVarCount, filterChars,
					project.getSystemVariableList(), result.systemvars);
		} else {
			result.visuvars = new ArrayList<MaskedVariable>();
			result.systemvars = new ArrayList<MaskedVariable>();
		}
		collectDeviceVariables(result, project, request.filter, request.writableOnly, dataType, request.maxVarCount);

		this.putData(result, new ExclusionStrategy[0]);
		this.succeed();
	}

	/**
	 * Returns the number of elements that pass the type, fuzzy and writable checks, even beyond
	 * maxCount; only the list is capped at maxCount.
	 */
	private static int matchVisuVariables(SearchResult result, Project project, String filter,
			boolean writableOnly, DataType dataType, int maxCount,
			char[] filterChars, Collection<? extends TypedElement> elements,
			List<MaskedVariable> visuVars) {

		int hits = 0;
		for (TypedElement element : elements) {
			if ((dataType == null || element.getDataType() == dataType)
					&& matchesFuzzy(filterChars, element.getName().toCharArray())) {
				boolean variableIsWritable = isWritableVariable(element, project);
				if (!writableOnly || variableIsWritable) {
					if (visuVars.size() < maxCount) {
						MaskedVariable maskedVariable = new MaskedVariable();
						maskedVariable.name = element.getName();
						maskedVariable.mask = computeMask(filter, element.getName());
						maskedVariable.isWritable = variableIsWritable;
						visuVars.add(maskedVariable);
					}
					hits++;
				}
			}
			// The exact-match check ignores the type and writable filters; the first
			// case-insensitive name match wins, so visu variables, scanned first, win over system
			// variables.
			if (result.exactMatch != null || !filter.equalsIgnoreCase(element.getName())) {
				continue;
			}
			result.exactMatch = new ExactMatch(element.getName(), element.getDataType().name(), true);
		}

		return hits;
	}

	private static void collectDeviceVariables(SearchResult result, Project project, String filter,
			boolean writableOnly, DataType dataType, int maxVarCount) {
		String dataTypeStr = dataType == null ? null : dataType.name();
		String searchText = filter;
		List<Stack<INode>> subNodes = project.getGraphHelper().searchTypeNodes(searchText, writableOnly, maxVarCount,
				dataTypeStr, false);

		// The total is read from the graph helper right after searchTypeNodes, so this order must
		// be kept.
		result.totalDeviceVarsFound = project.getGraphHelper().getResultCount();

		// Falls back to a device path only when no visu or system variable matched exactly, and
		// only if that path ends in a type with a visu type.
		if (result.exactMatch == null) {
			Stack<INode> stack = project.getGraphHelper().findPath(filter);
			if (stack != null) {
				TypeNode node = NodePaths.topTypeNode(stack);
				if (node != null && node.getVisuType() != null) {
					result.exactMatch = new ExactMatch(NodePaths.toPathString(stack, true), node.getVisuType().name(),
							false);

				}
			}
		}
		result.devicevars = new ArrayList<MaskedVariable>();
		if (searchText != null) {
			int maxCount = 0;
			for (Stack<INode> nodes : subNodes) {
				maxCount++;
				MaskedVariable maskedType = new MaskedVariable();
				String fqn = NodePaths.toPathString(nodes, true);
				maskedType.name = fqn;
				maskedType.mask = RequestDataCommand.computeMask(filter, fqn);
				maskedType.type = NodePaths.topTypeNode(nodes).getDisplayName();

				// With writableOnly set, every entry is marked writable without checking its path.
				boolean isWritable = writableOnly || NodePaths.isWritable(nodes);
				maskedType.isWritable = isWritable;
				result.devicevars.add(maskedType);
				// The count is checked after adding, so one entry is still added when maxVarCount
				// is 0 or less.
				if (maxCount < maxVarCount) {
					continue;
				}
				break;
			}
		}
	}

	/**
	 * An element without a path, or whose path is not in the graph, counts as writable; otherwise
	 * its path must pass isVisuVisible.
	 */
	private static boolean isWritableVariable(TypedElement element, Project project) {
		String variableFQN = element.getFqn();
		boolean isWritable = true;
		if (element.getFqn() != null && element.getFqn().trim().length() > 0) {
			Stack<INode> stack = project.getGraphHelper().findPath(variableFQN);
			isWritable = stack == null || isVisuVisible(stack);
		}
		return isWritable;
	}

	private static boolean isVisuVisible(Stack<INode> nodes) {
		return NodePaths.isWritable(nodes) && NodePaths.topTypeNode(nodes).getVisuType() != null;
	}

	/**
	 * Builds a string as long as fullStr, with 'x' at highlighted characters and '.' elsewhere.
	 * Each dot-separated filter part is looked for, in order, in the next full parts. For example,
	 * filter "pl.sp" on "plc.speed" marks 0-1, moves offset to 4, marks 4-5, and gives
	 * "xx..xx...".
	 */
	private static String computeMask(String filterStr, String fullStr) {
		if (fullStr == null || filterStr == null) {
			return null;
		}
		String lcFilter = filterStr.toLowerCase();
		String lcFullStr = fullStr.toLowerCase();

		String[] filterParts = lcFilter.split("\\.");
		String[] fullStrParts = lcFullStr.split("\\.");

		// A filter made only of dots, such as ".", splits into no parts.
		if (filterParts.length == 0) {
			return null;
		}

		boolean mask[] = new boolean[fullStr.length()];

		int offset = 0;
		int filterIdx = 0;
		for (String fullStrPart : fullStrParts) {
			String filterStrPart = filterParts[filterIdx];
			int idx = fullStrPart.indexOf(filterStrPart);
			if (idx != -1) {
				for (int i = 0; i < filterStrPart.length(); i++) {
					mask[i + offset + idx] = true;
				}
				filterIdx++;
			}
			offset += fullStrPart.length() + 1;

			if (filterIdx == filterParts.length) {
				break;
			}
		}

		String maskStr = "";
		for (boolean b : mask) {
			maskStr += b ? 'x' : '.';
		}
		return maskStr;
	}

	/**
	 * The pattern must already be lowercase; only ASCII capitals in the source are lowercased.
	 * Within a dot segment the pattern chars must match a contiguous run. On a mismatch, i moves
	 * back by the partly matched length and pos returns to just after the last matched period, so
	 * "ab" still matches "aab". A pattern period skips source chars up to the next period: "pl.sp"
	 * matches "plc.speed". An empty source never matches.
	 */
	public static boolean matchesFuzzy(char[] regexp, char[] source) {

		int regLen = regexp.length;
		int nameLen = source.length;
		int backLen = 0;
		int pos = 0;
		char c;
		char r;
		for (int i = 0; i < nameLen; i++) {
			if (pos == regLen) {
				return true;
			} else {
				c = source[i];
				r = regexp[pos];
				if (c >= 65 && c <= 90) {
					c += 32; // fast elimination of capital case
				}
				if (r == '.' && c != '.') {
					continue; // skip source characters until the next period
				}
				if (r == c) {
					pos++;
					if (r == '.') {
						backLen = pos;
					}
				} else {
					int diff = pos - backLen;
					if (diff > 0) {
						i = i - diff;
					}
					pos = backLen;
				}
				if (pos == regLen) {
					return true;
				}
			}
		}

		return false;

	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	/**
	 * Neither handler writes to the project here; results go out only through putData, so there is
	 * nothing to undo.
	 */
	@Override
	public void rollback() {
	}
}
