/*
 * Returns the project's device collection as the command's data and succeeds. It runs
 * asynchronously and cannot be cancelled. There is nothing to prepare or roll back because the
 * model is only read.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

public final class SendProjectCommand extends ProjectCommand
{

	public SendProjectCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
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
		// nothing to do here
	}

	@Override
	public void execute()
	{
		putData(getProjectModel().getDevices());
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
		// nothing to rollback here
	}

}
