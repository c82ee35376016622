/*
 * Returns the project's display serialized with ChildrenExclusionStrategy and always succeeds.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;

import java.util.Map;
import java.util.UUID;

public class SendDisplayCommand extends ProjectCommand
{
	public SendDisplayCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public boolean isValid()
	{
		// Besides the base checks the request must carry a displayUUID, though execute sends the
		// project's own display.
		return super.isValid() && getUuidParam("displayUUID") != null;
	}

	@Override
	public void execute()
	{
		putData(getProjectModel().getDisplay(), new ChildrenExclusionStrategy());
		succeed();
	}

	@Override
	public void rollback()
	{
	}
}
