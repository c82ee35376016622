/*
 * Estimates the storage size of each dataset in the project and the total, and returns them with
 * the project's distinct variable count in a DatasetStatistics. Each dataset costs a 256-byte
 * header plus record size times maxRecords. A record costs a fixed 12 bytes plus a width for each
 * field type. Names and sizes are joined as comma lists in the same map iteration, so position i
 * in one list matches position i in the other.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Dataset;
import com.dravera.visu.model.model.DatasetField;
import com.dravera.visu.model.model.DatasetStatistics;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.TypedElement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SendDatasetSizesCommand extends ProjectCommand
{

	public SendDatasetSizesCommand(VisuAction action, UUID projectUid, ProjectController projectController, Map<String, Object> params)
	{
		super(action, projectUid, projectController, params);
	}

	@Override
	public void execute()
	{
		final Project model = getProjectModel();
		final DatasetStatistics stats = new DatasetStatistics();
		int totalSize = 0;
		final Map<String,Integer> list = new HashMap<>();
		for(Dataset ds : model.getDatasets().values())
		{
			int dsSize = 0;
			dsSize += 256;//Dataset header
			int fieldSize = 0;
			fieldSize += 4;//recordId;
			fieldSize += 8;//timestamp;
			// Record fields: the 4- and 8-byte slots above plus each field's width; field types
			// not listed add nothing.
			for(DatasetField field : ds.getFields())
			{
				switch(field.getFieldType())
				{
					case STRING:
					{
						fieldSize += field.getLength();
						break;
					}
					case BOOLEAN:
					{
						fieldSize += 1;
						break;
					}
					case NUMBER:
					{
						fieldSize += 8;//ValueTypeSize;
						break;
					}
					case TIMESTAMP:
					{
						fieldSize += 8;//ValueTypeSize;
						break;
					}
					default:
						break;
				
				}
			}
			// Example: a STRING field of length 20 and a NUMBER field give a record of 4+8+20+8 =
			// 40 bytes, and with maxRecords 100 the size is 256 + 4000 = 4256.
			dsSize += fieldSize * ds.getMaxRecords();
			list.put(ds.getName(), dsSize);
			totalSize += dsSize;
		}
		final StringBuilder individualNames = new StringBuilder();
		final StringBuilder individualSizes = new StringBuilder();
		for(Map.Entry<String, Integer> ent : list.entrySet())
		{
			individualNames.append(ent.getKey());
			individualNames.append(",");
			individualSizes.append(ent.getValue().toString());
			individualSizes.append(",");
		}
		// Both builders gain one entry per map entry, so trimming the last comma from each keeps
		// them aligned; with no datasets both stay empty.
		if(individualNames.length()>0)
		{
			individualNames.setLength(individualNames.length()-1);
			individualSizes.setLength(individualSizes.length()-1);
		}
		stats.setDatasetSize(totalSize);
		stats.setIndividualDsNames(individualNames.toString());
		stats.setIndividualDsSizes(individualSizes.toString());
		stats.setProjectVariables(TypedElement.countDistinctNames(model));
		putData(stats);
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

}
