/*
 * Returns the project's languages serialized with ChildrenExclusionStrategy and always succeeds.
 * It is neither synchronous nor cancelable and has nothing to prepare or roll back.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.Map;
import java.util.UUID;

public final class SendOptionsCommand extends ProjectCommand
{

	public SendOptionsCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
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
	public void execute()
	{
		putData(getProjectModel().getLanguages(), new ChildrenExclusionStrategy());
		succeed();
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
