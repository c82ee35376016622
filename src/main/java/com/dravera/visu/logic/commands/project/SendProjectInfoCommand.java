/*
 * Returns the project's images serialized with ChildrenExclusionStrategy and always succeeds; no
 * other project data is sent. It is neither synchronous nor cancelable.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.Map;
import java.util.UUID;

public final class SendProjectInfoCommand extends ProjectCommand
{

	public SendProjectInfoCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public boolean isValid()
	{
		// Adds no checks of its own to the base validation.
		return super.isValid();
	}

	@Override
	public void execute()
	{
		putData(getProjectModel().getImages(), new ChildrenExclusionStrategy());
		succeed();
	}

	@Override
	public void prepare()
	{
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
