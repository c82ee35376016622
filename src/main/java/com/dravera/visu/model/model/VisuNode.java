package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.enums.Scope;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.translations.TranslationEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public interface VisuNode {

    VisuObjectType getType();

	String getName();

	void setName(String name);

	Map<String, JsonObject> getProperties(String language);

	List<TranslationEntry> getTranslations(String propertyName);

	/**
	 * Returns all {@link NamedValue}s inside the ModelItem, which have the passed {@link Scope}.
	 * 
	 * @param scope
	 *            {@link Scope}
	 * @return list of found items
	 */
	public List<NamedValue> getItemsByType(Scope scope);

    public UUID getId();

    /**
     * Sets the id of this node
     * @param id The new id
     */
    public void setId(UUID id);

	public VisuNode getParent();

	public void setParent(VisuNode parent);

	public Collection<VisuNode> getChildren();

    /**
     * Finds the child node with the specified id
     * @param uuid The id of the child node to find
     * @return The child node
     */
    public VisuNode findChild(UUID uuid);

	/**
	 * Leaf nodes such as displays ignore addChild and removeChild, so adding does not guarantee
	 * that hasChild then returns true.
	 */
	public boolean hasChild(VisuNode node);

	public void addChild(VisuNode node);

	public void removeChild(VisuNode node);
	
	/**
	 * Reads this object from its JSON representation
	 * 
	 * @param json
	 *            JsonObject representation of this object
	 */
	public  void parseJson(JsonObject json) throws ChainedException;

	/**
	 * The index is the position of the child in the loaded list; loading may read definitions
	 * through the loader and fail on I/O or a corrupted file.
	 */
	public void loadChild(int index, JsonObject json, DefinitionLoader definitionLoader)
            throws ChainedException, IOException, CorruptedFileException;

	public boolean isValid();

	/**
	 * Returns all {@link Problem}s which are applied to this element
	 * 
	 * @return collection of {@link Problem}s
	 */
	public Collection<Problem> getProblems();

	/**
	 * Checks if this element can be deleted.
	 */
	public boolean isDeletable();

	/**
	 * returns the path to the element object
	 * 
	 * @return the path
	 */
	public String getPath();

    /**
     * Set the path of this node
     * @param path The new path
     */
	public void setPath(String path);

	/**
	 * The parameter is named isValid but sets the enabled state, which is separate from isValid().
	 */
	public void setEnabled(boolean isValid);

	public boolean isEnabled();
	
	/**
	 * Every translatable attribute is added to list of unique textIds.
	 * @param entryNames Set of textIds
	 */
	void checkNames(Set<String> entryNames);

	/**
	 * Unlike parseJson, this variant gets a definition loader and may fail with an I/O error.
	 */
	void loadFromJson(JsonObject jsonObjectFromJson, DefinitionLoader definitionLoader) throws ChainedException, IOException;
}
