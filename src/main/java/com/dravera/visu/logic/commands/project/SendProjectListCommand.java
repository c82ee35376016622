/*
 * Returns the project's datasets serialized with ChildrenExclusionStrategy and always succeeds. It
 * is neither synchronous nor cancelable and has no preparation or rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.Map;
import java.util.UUID;

public class SendProjectListCommand extends ProjectCommand
{
	public SendProjectListCommand(VisuAction action, UUID projectId, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectId, projectController, params);
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public void execute()
	{
		putData(getProjectModel().getDatasets(), new ChildrenExclusionStrategy());
		succeed();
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
