package com.dravera.visu.model.model;

import java.io.IOException;

/**
 * Representation of a project settings object.
 * 
 *
 */
public interface ProjectSettings {
	/**
	 * Returns whether this setting is active
	 * @return {@code true}, if active
	 */
	public boolean isActive();

	/**
	 * Sets whether this setting is active
	 * @param active the new value
	 */
	public void setActive(boolean active);

	/**
	 * @return label of the project
	 */
	public String getLabel();

    /**
     * Update the label associated with this project
     * @param text The new label 
     */
	public void setLabel(String text);

    /**
     * Persist this project under a new path
     * @param location The location to persists this project in
     * @throws IOException if the file could not be written
     */
	public void write(String location) throws IOException;

	/**
	 * Source of the settings; nothing here says whether it tracks write locations.
	 */
	public String getSource();
}
