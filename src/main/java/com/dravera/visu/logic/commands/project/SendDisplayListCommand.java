/*
 * Returns the project's display wrapped in a one-element list, so the payload is a JSON array
 * rather than a single object, serialized with ChildrenExclusionStrategy. The command is neither
 * synchronous nor cancelable.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SendDisplayListCommand extends ProjectCommand
{

	public SendDisplayListCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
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
		final List<Object> children = new LinkedList<>();
		children.add(getProjectModel().getDisplay());
		putData(children, new ChildrenExclusionStrategy());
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
