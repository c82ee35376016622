/*
 * Answers with a flat map of build metadata read from ConfigFileConstants: branch, version,
 * number, type, git hash, and the pre-release and UI debug flags. It takes no parameters, relies
 * on the inherited isValid, and always succeeds.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Returns build information.
 */
public final class GetBuildInfo extends SimpleCommand {

	/**
	 * These strings become the field names in the response, so renaming one changes what callers
	 * receive.
	 */
	private static final String KEY_BUILD_BRANCH = "buildBranch";
	private static final String KEY_BUILD_VERSION = "buildVersion";
	private static final String KEY_BUILD_NUMBER = "buildNumber";
	private static final String KEY_BUILD_TYPE = "buildType";
	private static final String KEY_PRE_RELEASE = "preRelease";
	private static final String KEY_GIT_HASH = "gitHash";
	private static final String KEY_DEBUG_MODE = "debugMode";

	public GetBuildInfo(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public void execute() {
		Map<String, Object> m = new HashMap<>();
		m.put(KEY_BUILD_BRANCH, ConfigFileConstants.getBuildBranch());
		m.put(KEY_BUILD_VERSION, ConfigFileConstants.getBuildVersion());
		m.put(KEY_BUILD_NUMBER, ConfigFileConstants.getBuildNumber());
		m.put(KEY_BUILD_TYPE, ConfigFileConstants.getBuildType());
		// The two flags are boxed into Boolean objects so they fit the Object-valued map.
		m.put(KEY_PRE_RELEASE, Boolean.valueOf(ConfigFileConstants.isPreRelease()));
		m.put(KEY_GIT_HASH, ConfigFileConstants.getGitHash());
		m.put(KEY_DEBUG_MODE, Boolean.valueOf(ConfigFileConstants.isUiDebugMode()));
		putData(m);

		succeed();
	}
}
