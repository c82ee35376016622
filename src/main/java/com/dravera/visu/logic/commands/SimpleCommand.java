package com.dravera.visu.logic.commands;

import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * A base class for commands that run asynchronously, need no preparation,
 * cannot be cancelled and have nothing to roll back.
 */
public abstract class SimpleCommand extends com.dravera.visu.logic.commands.BaseCommand {

    public SimpleCommand(final VisuAction commandType, final UUID requestId, final ProjectController controller, final Map<String, Object> params) {
        super(commandType, requestId, controller, params);
    }

    @Override
    public final boolean isSynchronous() {
        return false;
    }

    @Override
    public final void prepare() {}

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public final boolean isCancelable() {
        return false;
    }

    @Override
    public final void rollback() {}

}
