/*
 * Contract each command implements: action type, validation, preparation, execution and rollback,
 * plus a JSON payload, priority and outcome category.
 */
package com.dravera.visu.logic.commands;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.enums.Outcome;
import com.dravera.visu.logic.enums.VisuAction;

public interface Command {
    
    VisuAction getCommandType();
    boolean isValid();
    void execute();
    boolean isSynchronous();
    void prepare();
    boolean isCancelable();
    void rollback();
    JsonObject getPayload();
    int getPriority();
    Outcome getCategory();
    
}
