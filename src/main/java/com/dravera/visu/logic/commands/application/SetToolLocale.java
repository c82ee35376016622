/*
 * Hands the requested toolLocale to LocaleManager and reports success.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Sets the tool locale.
 */
public final class SetToolLocale extends SimpleCommand {

	public SetToolLocale(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getStringParam("toolLocale") != null;
	}

	@Override
	public void execute() {
		// The value goes to LocaleManager, whose getLocale supplies the locale part of the readme
		// and help file names that OpenReadme and ShowHelp build.
		LocaleManager.setLocale(getStringParam("toolLocale"));
		succeed();
	}
}
