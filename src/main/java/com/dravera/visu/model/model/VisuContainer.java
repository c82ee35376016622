/*
 * Container node giving access to its indexed model items together, by UUID, or by name.
 */
package com.dravera.visu.model.model;

import java.util.Collection;
import java.util.UUID;

public interface VisuContainer extends VisuNode {

	public Collection<IndexedModelItem> getElements();

	public IndexedModelItem getElement(UUID id);

	public IndexedModelItem getElementByName(String elementName);
}
