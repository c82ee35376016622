/*
 * Sends the elements of one container, serialized with exclusion strategies for children,
 * validation definitions and schema. It then rewrites each translatable constant in the payload to
 * the project language. translateConstant is shared with SendPropertyCommand, which applies it to
 * a single item.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.logic.gson.SchemaExclusionStrategy;
import com.dravera.visu.logic.gson.ValidationDefinitionsExclusionStrategy;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;

import java.util.Map;
import java.util.UUID;

public final class SendTranslatedCommand extends ProjectCommand
{

	public SendTranslatedCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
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
		// Needs containerUUID and tileUUID. propertyUUID is optional and, when given, replaces
		// tileUUID as the container id in execute.
		return super.isValid() && getUuidParam("containerUUID") != null
				&& (getUuidParam("tileUUID") != null || (getUuidParam("tileUUID") != null && getUuidParam("propertyUUID") != null));
	}


	@Override
	public void execute()
	{
		UUID tileUuid = getUuidParam("propertyUUID") == null ? getUuidParam("tileUUID") : getUuidParam("propertyUUID");
		VisuContainer container = getProjectModel().getVariableTracker().getObjectOfType(tileUuid, VisuContainer.class);
		if (container != null)
		{
			putData(container.getElements(), new ChildrenExclusionStrategy(), new ValidationDefinitionsExclusionStrategy(), new SchemaExclusionStrategy());
			translateDataItems(container);
			succeed();
		}
		else
		{
			fail(getUuidParam("propertyUUID") == null ? 400 : 400);
		}
	}

	private void translateDataItems(VisuContainer container)
	{
		// Each entry of the data array is matched back to its model item through its uuid field,
		// so every entry must carry that field.
		getPayload().getAsJsonArray("data").forEach((item) -> {
			JsonObject obj = item.getAsJsonObject();
			UUID modelItemUuid = UUID.fromString(obj.get("uuid").getAsString());
			IndexedModelItem model = container.getElement(modelItemUuid);
			translateConstant(getProjectModel(), obj, model);
		});
	}

	/**
	 * Changes only a translatable ValueProperty whose source is CONSTANT. Its value becomes the
	 * translation for the project language, or the default value when none exists; translated is
	 * set to true and translations is removed. With a default of "Start" and no entry for the
	 * project language, "Start" is sent. Any other item, null included, leaves obj untouched.
	 */
	public static void translateConstant(Project project, JsonObject obj, IndexedModelItem model)
	{
		if (model instanceof ValueProperty && ((ValueProperty) model).isTranslatable() && ((ValueProperty) model).getValueType() == ValueSource.CONSTANT)
		{
			String translate = ((ValueProperty) model).getTranslation(project.getProjectLanguage());
			obj.addProperty("value", translate == null ? ((ValueProperty) model).getDefaultValue() : translate);
			obj.addProperty("translated", Boolean.TRUE);
			obj.remove("translations");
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
