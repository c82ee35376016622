/*
 * Chooses which ElementCallback migrators run for a model object, keyed by the file's format
 * version and the object's type. createMigrators sends the version to one private builder. Each
 * builder maps a VisuObjectType to at most one new migrator in a fresh list, and types without a
 * case get an empty list.
 */
package com.dravera.visu.model.model.migrators;

import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.ElementCallback;
import com.dravera.visu.model.model.migrators.v1.DefaultImageMigrator;
import com.dravera.visu.model.model.migrators.v1.DevicePropertyMigrator;
import com.dravera.visu.model.model.migrators.v1.ElementPropertyMigrator;
import com.dravera.visu.model.model.migrators.v1.ProjectDefaultsMigrator;
import com.dravera.visu.model.model.migrators.v1.TitleTranslationMigrator;
import com.dravera.visu.model.model.migrators.v2.DeviceValueMigrator;
import com.dravera.visu.model.model.migrators.v2.ImageDefaultMigrator;
import com.dravera.visu.model.model.migrators.v2.PasswordSettingsMigrator;
import com.dravera.visu.model.model.migrators.v2.TitleMigrator;
import com.dravera.visu.model.model.migrators.v2.VisualSettingsMigrator;

import java.util.LinkedList;
import java.util.List;

public class MigratorFactory
{

	/**
	 * Version codes are zero-based: VERSION_1 is 0, VERSION_2 is 1 and VERSION_3 is 2.
	 */
	public static final int VERSION_1 = 0;
	public static final int VERSION_2 = 1;
	public static final int VERSION_3 = 2;

	private MigratorFactory()
	{
	}
	
	public static List<ElementCallback> createMigrators(final int p_version, final VisuObjectType p_type)
	{
		List<ElementCallback> i_retVal = new LinkedList<>();
		
		// A version of 3, or any value other than 0, 1 or 2, matches no branch and yields an empty
		// list, so no migrator runs. For example, p_version 1 with TILE yields a list holding one
		// VisualSettingsMigrator.
		if (3 != p_version)
		{
			if (MigratorFactory.VERSION_1 == p_version)
			{
				i_retVal.addAll(MigratorFactory.createVersion1Migrators(p_type));
			}
			else if (MigratorFactory.VERSION_2 == p_version)
			{
				i_retVal.addAll(MigratorFactory.createVersion2Migrators(p_type));
			}
			else if (MigratorFactory.VERSION_3 == p_version)
			{
				i_retVal.addAll(MigratorFactory.createVersion3Migrators(p_type));
			}
		}
		
		return i_retVal;
	}
	
	private static List<ElementCallback> createVersion1Migrators(final VisuObjectType p_type)
	{
		List<ElementCallback> i_retVal = new LinkedList<>();
		
		// p_type must not be null, because a switch on a null enum throws NullPointerException.
		switch (p_type)
		{
		case PROJECT:
			i_retVal.add(new ProjectDefaultsMigrator());
			break;
		case TILE:
			i_retVal.add(new ElementPropertyMigrator());
			break;
		case SCREEN:
			i_retVal.add(new TitleTranslationMigrator());
			break;
		case SIMPLE_PROPERTY:
			i_retVal.add(new DevicePropertyMigrator());
			break;
		case LIST_PROPERTY:
			// SchemaMigrator exists in both the v1 and v2 packages, so the full package name picks
			// the v1 class here.
			i_retVal.add(new com.dravera.visu.model.model.migrators.v1.SchemaMigrator());
			break;
		case LANGUAGE:
			i_retVal.add(new DefaultImageMigrator());
			break;
		// DISPLAY gets the v3 DevicePcMigrator here, as it does for versions 2 and 3, so that
		// migrator is chosen at every version this factory handles.
		case DISPLAY:
			i_retVal.add(new com.dravera.visu.model.model.migrators.v3.DevicePcMigrator());
			break;
		default:
			break;
		}
		
		return i_retVal;
	}
	
	
	private static List<ElementCallback> createVersion2Migrators(final VisuObjectType p_type)
	{
		List<ElementCallback> i_retVal = new LinkedList<>();
		
		switch (p_type)
		{
		case PROJECT:
			i_retVal.add(new PasswordSettingsMigrator());
			break;
		case TILE:
			i_retVal.add(new VisualSettingsMigrator());
			break;
		case SCREEN:
			i_retVal.add(new TitleMigrator());
			break;
		// SIMPLE_PROPERTY and MASTER_PROPERTY both get a DeviceValueMigrator; in version 1
		// MASTER_PROPERTY has no case and gets nothing.
		case SIMPLE_PROPERTY:
		case MASTER_PROPERTY:
			i_retVal.add(new DeviceValueMigrator());
			break;
		case LIST_PROPERTY:
			i_retVal.add(new com.dravera.visu.model.model.migrators.v2.SchemaMigrator());
			break;
		case LANGUAGE:
			i_retVal.add(new ImageDefaultMigrator());
			break;
		case DISPLAY:
			i_retVal.add(new com.dravera.visu.model.model.migrators.v3.DevicePcMigrator());
			break;
		default:
			break;
		}
		
		return i_retVal;
	}
	
	private static List<ElementCallback> createVersion3Migrators(final VisuObjectType p_type)
	{
		List<ElementCallback> i_retVal = new LinkedList<>();
		
		// Only PROJECT and DISPLAY get a migrator for this version.
		switch (p_type)
		{
		case PROJECT:
			i_retVal.add(new com.dravera.visu.model.model.migrators.v3.LanguageFileMigrator());
			break;
		case DISPLAY:
			i_retVal.add(new com.dravera.visu.model.model.migrators.v3.DevicePcMigrator());
			break;
		default:
			break;
		}
		
		return i_retVal;
	}

}
