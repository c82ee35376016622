/*
 * Replies with the current locale string from LocaleManager and marks success. It reads no
 * parameters and keeps the base validity check unchanged.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving the locale
 */
public final class GetToolLocaleCommand extends SimpleCommand {
	public GetToolLocaleCommand(VisuAction action, UUID caller, ProjectController controller,
							Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}
	
	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public void execute() {
		// The locale is read once per call and returned as LocaleManager gives it, with no
		// conversion.
		String locale = LocaleManager.getLocale();

		succeed();
		putData(locale);
	}
}
