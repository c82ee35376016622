/*
 * Returns the MaterialLine entries that MaterialLine.collect gathers from the project and
 * controller. A static helper builds a response JSON that points at the project's licenses
 * resource.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.MaterialLine;
import com.dravera.visu.model.model.Project;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SendLicensesCommand extends ProjectCommand
{

	public SendLicensesCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public void execute()
	{
		final List<MaterialLine> itemList = MaterialLine.collect(getProjectModel(), getController());
		putData(itemList);
		succeed();
	}

	/**
	 * Joins the project's model path and the LICENSES resource name with a slash, then wraps that
	 * URI in a response JSON with status 200, passing null for the last argument.
	 */
	public static String getLicensePath(Project projectModel)
	{
		final String resUri = VisuUtils.buildModelPath(projectModel) + '/' + ResourceType.LICENSES.toString();
		return VisuUtils.buildResponseJson(resUri, 200, null);
	}

	@Override
	public boolean isSynchronous()
	{
		return false;
	}

	@Override
	public void prepare()
	{
		// nothing to do
	}

	@Override
	public void rollback()
	{
		// nothing to do
	}

	@Override
	public boolean isCancelable()
	{
		return false;
	}

}
