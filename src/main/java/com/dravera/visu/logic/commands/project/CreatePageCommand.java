/*
 * Creates a page from a name prefix and a template name, enables it and returns it serialized
 * without children. The page's translations for the project language are merged into the same
 * response data object.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.translations.TranslationEntry;

import java.util.Map;
import java.util.UUID;

public final class CreatePageCommand extends ProjectCommand {

	// -- constructors --------------------------------------------------------

	public CreatePageCommand(VisuAction action, UUID messageId, ProjectController controller, Map<String, Object> params) {
		super(action, messageId, controller, params);
	}

	// -- command interface ---------------------------------------------------

	@Override
	public void prepare() {
		// nothing to do
	}

	@Override
	public boolean isValid() {
		return super.isValid()
				&& getStringParam("template") != null
				&& getStringParam("pagePrefix") != null;
	}

	@Override
	public void execute() {
		Project p = getProjectModel();
		Page page = p.createScreen(getStringParam("pagePrefix"), getStringParam("template"));
		page.setEnabled(true);
		putData(page, new ChildrenExclusionStrategy());
		// This runs after putData and writes into the payload's "data" object, so each translation
		// becomes a property keyed by its resource next to the page fields. addProperty replaces
		// an earlier entry that has the same resource.
		JsonObject d = getPayload().getAsJsonObject("data");
		for (TranslationEntry entry : page.getTranslations(p.getProjectLanguage())) {
			d.addProperty(entry.getResource(), entry.getValue());
		}
		this.succeed();
	}

	@Override
	public void rollback() {
		// NOTE: This method is not needed.
	}
}
