/*
 * Sends one model item, found by the propertyUUID parameter through the project's variable
 * tracker. It is serialized with exclusion strategies for children, validation definitions and
 * schema. A translatable constant value in the payload is then replaced by its text in the project
 * language through SendTranslatedCommand.translateConstant; an unknown id fails with 400.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.logic.gson.SchemaExclusionStrategy;
import com.dravera.visu.logic.gson.ValidationDefinitionsExclusionStrategy;
import com.dravera.visu.model.model.IndexedModelItem;

import java.util.Map;
import java.util.UUID;

public final class SendPropertyCommand extends ProjectCommand
{

	public SendPropertyCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public boolean isSynchronous()
	{
		return false;
	}

	@Override
	public void prepare()
	{

	}

	@Override
	public boolean isValid()
	{
		// All three ids must be present, though only propertyUUID is used for the lookup.
		return super.isValid() && getUuidParam("containerUUID") != null && getUuidParam("tileUUID") != null
				&& getUuidParam("propertyUUID") != null;
	}

	@Override
	public void execute()
	{
		IndexedModelItem item = getProjectModel().getVariableTracker().getObjectOfType(getUuidParam("propertyUUID"), IndexedModelItem.class);
		if (item != null)
		{
			putData(item, new ChildrenExclusionStrategy(), new ValidationDefinitionsExclusionStrategy(), new SchemaExclusionStrategy());
			// The translation edits the JSON already stored under the payload's data key, so it
			// must run after putData.
			JsonObject node = getPayload().getAsJsonObject("data");
			SendTranslatedCommand.translateConstant(getProjectModel(), node, item);
			succeed();
		}
		else
		{
			fail(400);
		}
	}

	@Override
	public boolean isCancelable()
	{
		return false;
	}

	@Override
	public void rollback()
	{

	}

}
