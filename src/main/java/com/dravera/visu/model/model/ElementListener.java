/*
 * Loading listener whose calls also carry a total: one for a validated item, which may throw on
 * corruption, one for loaded JSON.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.logic.controllers.DefinitionLoader;

public interface ElementListener {

    void onElementValidated(int total, ModelItem element, DefinitionLoader definitionLoader) throws CorruptedFileException;
    
    void onElementLoaded(int total, JsonObject json);
}
