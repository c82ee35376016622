/*
 * Migrates a tile by swapping one of its child properties for a new property built from the tile's
 * definition, carrying old values across. replaceComponent removes the child and finds the
 * definition entry named p_downTo with findDefinitionByName. It builds the replacement from that
 * entry and fills each of its elements from sibling properties on the parent (for a ValueProperty
 * child) or from the old child's own elements (for a SchemaListProperty child). It then copies the
 * old top-level value and adds the result back. Nothing happens unless the child currently belongs
 * to the given parent.
 */
package com.dravera.visu.model.model.migrators;

import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;

import java.util.logging.Level;

public abstract class ComponentReplacer extends BaseMigrator
{
	
	private static final String SEPARATOR = " : ";
	private static final String FROM_PREFIX = "From: ";
	private static final String TO_PREFIX = "To: ";
	private static final String UNDERSCORE = "_";
	private static final String SPACE = " ";

	protected static void replaceComponent(final Tile p_parent,
										   final String p_tileType,
										   final String p_downTo,
										   final IndexedModelItem p_child,
										   final DefinitionLoader p_loader)
	{
		// A child that is already detached or owned by another tile is skipped, so running the
		// migration a second time does nothing.
		if(p_parent.equals(p_child.getParent()))
		{
			AppLogger.log(Level.INFO, FROM_PREFIX + p_parent.getTileType() + SPACE + p_tileType + SEPARATOR);

			TileDefinition i_def = p_loader.getTile(p_parent.getTileType());
			
			// The child is removed before the definition lookup, so when no definition named
			// p_downTo exists the tile is left without it and nothing is added back.
			p_parent.removeChild(p_child);

			PropertyDefinition i_propertySelected = ComponentReplacer.findDefinitionByName(p_downTo, i_def);
			
			if (null != i_propertySelected)
			{
				// Reusing the old child's index keeps the replacement in the same slot; the copy
				// is what gets added to the parent.
				IndexedModelItem i_model = Tile.createProperty(p_child.getIndex(), 
															   i_propertySelected,
															   p_loader.getSchemas(),
															   false,
															   VisuUtils.toProject(p_parent)).copy();

				for (IndexedModelItem i_prop : ((VisuContainer) i_model).getElements())
				{
					String i_propertyName = i_prop.getName();

					if(p_child instanceof ValueProperty)
					{
						// For a value child, the matching values sit as siblings on the parent;
						// each one found is removed so it does not remain beside the new
						// container's element.
						IndexedModelItem i_oldProperty = p_parent.getElementByName(i_propertyName);

						if (null != i_oldProperty)
						{
							p_parent.removeChild(i_oldProperty);
							
							String i_value = ((ValueProperty) i_oldProperty).getValue();
							((ValueProperty) i_prop).setValue(i_value);
						}
						else
						{
							AppLogger.log(Level.INFO, "New property " + i_propertyName);
						}
					}
					else 
					{
						if (p_child instanceof SchemaListProperty)
						{
							IndexedModelItem i_oldProperty = ((SchemaListProperty) p_child)
									.getElementByName(i_propertyName);

							if (null != i_oldProperty)
							{
								String i_value = ((ValueProperty) i_oldProperty).getValue();
								((ValueProperty) i_prop).setValue(i_value);
							}
							else
							{
								AppLogger.log(Level.INFO, "No match for " + i_propertyName);
							}
						}
					}
				}

				// Recoger el valor del propery child si es ValueProperty
				if (p_child instanceof ValueProperty)
				{
					String i_value = ((ValueProperty) p_child).getValue();
					((ValueProperty) i_model).setValue(i_value);
				}
				else
				{
					if (p_child instanceof SchemaListProperty)
					{
						// The old list must contain an element named p_downTo, and its value
						// becomes the new property's own value.
						IndexedModelItem i_oldProperty = ((SchemaListProperty) p_child)
								.getElementByName(p_downTo);
						String i_value = ((ValueProperty) i_oldProperty).getValue();
						((ValueProperty) i_model).setValue(i_value);
					}
				}

				AppLogger.log(Level.INFO, TO_PREFIX + p_parent.getTileType() + SPACE + p_tileType + UNDERSCORE + 
						p_tileType + SEPARATOR);

				p_parent.addChild(i_model);
				p_parent.setEnabled(true);
			}
		}
	}

	protected static PropertyDefinition findDefinitionByName(final String p_downTo, final TileDefinition p_def)
	{
		PropertyDefinition i_propertySelected = null;
		// The loop does not stop at a match, so with duplicate names the last definition wins;
		// null means none matched.
		for (PropertyDefinition i_property : p_def.getPropertyDefinitions())
		{
			if (i_property.getName().equals(p_downTo))
			{
				i_propertySelected = i_property;
			}
		}
		return i_propertySelected;
	}
	
}
