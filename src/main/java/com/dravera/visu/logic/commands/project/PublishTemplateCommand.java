/*
 * Creates a template named from "templatePrefix", enables it and returns it serialized without
 * children. Beyond the base checks only the prefix is required, and execute has no failure branch:
 * it ends in succeed unless a call throws.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.TemplateMargins;

import java.util.Map;
import java.util.UUID;

public final class PublishTemplateCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public PublishTemplateCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	@Override public void prepare() {
		// nothing to do
	}

	@Override public boolean isValid() {
		return super.isValid() && getStringParam("templatePrefix") != null;
	}

	// -- command interface ---------------------------------------------------

	@Override public void execute() {
		// Enabling runs before putData, so the serialized template already shows it as enabled.
		// The prefix is the only request value used.
		TemplateMargins template = this.getProjectModel().createTemplate(getStringParam("templatePrefix"));
		template.setEnabled(true);
		putData(template, new ChildrenExclusionStrategy());
		this.succeed();
	}

	@Override public void rollback() {
		// NOTE: This method is not needed.
	}
}
