package com.dravera.visu.logic.commands.application;

import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.model.ItemType;
import com.dravera.visu.model.model.MaterialLine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Command for retrieving details about all of available Tile Types.
 */
public final class BlockListCommand extends SimpleCommand {

	public BlockListCommand(VisuAction action, UUID caller, ProjectController controller,
			Map<String, Object> parameters) {
		super(action, caller, controller, parameters);
	}

	@Override
	public void execute() {
		List<MaterialLine> blockLines = new LinkedList<>();

		// Add all tile definitions as blocks
		for (TileDefinition definition : getController().getSettings().getTiles()) {
			// Each tile type becomes one block line with quantity 0 and the definition's PAS unit
			// count as its cost.
			blockLines.add(new MaterialLine(definition.getType(), 0, definition.getPasUnits(), ItemType.BLOCK));
		}

		// Add screen item to blocks list
		blockLines.add(new MaterialLine(null, 0, 10, ItemType.SCREEN));

		// Add all lines to response
		putData(blockLines);

		// The list is never empty, since the screen line is added even when there are no tile
		// definitions.
		succeed();
	}
}
