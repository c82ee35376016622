/*
 * Gathers the Problem entries of the whole project tree into one flat list and returns it. A
 * projectUUID parameter is required, but the tree is read from the command's project model.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Problem;
import com.dravera.visu.model.model.VisuNode;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SendProjectItemsCommand extends ProjectCommand
{

	public SendProjectItemsCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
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
		return super.isValid() && getUuidParam("projectUUID") != null;
	}

	/**
	 * Depth-first: a node's own problems come first, then those of each child subtree in child
	 * order; a leaf yields just its own list.
	 */
	private List<Problem> collectProjectItems(VisuNode root)
	{
		List<Problem> items = new LinkedList<>(root.getProblems());
		for (VisuNode child : root.getChildren())
		{
			items.addAll(collectProjectItems(child));
		}
		return items;
	}

	@Override
	public void execute()
	{
		putData(collectProjectItems(getProjectModel()));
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
