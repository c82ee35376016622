/*
 * Looks up one dataset of the project by the datasetUUID parameter and returns it serialized with
 * ChildrenExclusionStrategy. An unknown or absent id fails with code 400. The command is neither
 * synchronous nor cancelable and has nothing to prepare or roll back.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Dataset;

import java.util.Map;
import java.util.UUID;

public class SendDatasetCommand extends ProjectCommand
{
	public SendDatasetCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void execute()
	{
		final Dataset ds = getProjectModel().getDatasetByUuid(getUuidParam("datasetUUID"));
		if(ds != null)
		{
			putData(ds, new ChildrenExclusionStrategy());
			succeed();
		}
		else
		{
			fail(400);
		}
	}

	@Override
	public void rollback()
	{
	}

	@Override
	public boolean isCancelable()
	{
		return false;
	}

	@Override
	public boolean isSynchronous()
	{
		return false;
	}

}
