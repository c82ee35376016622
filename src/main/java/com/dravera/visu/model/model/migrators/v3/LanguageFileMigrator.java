/*
 * Upgrades a project to version 3 and rewrites each file in its languages directory. Keys starting
 * with "basic." or "visu." move to the "system." prefix, and default-file keys the result still
 * lacks are added. Each file is overwritten in place, and a read or write failure becomes a
 * CorruptedFileException naming that file.
 */
package com.dravera.visu.model.model.migrators.v3;

import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.migrators.BaseMigrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class LanguageFileMigrator extends BaseMigrator {

	/**
	 * Appended straight to the project file name with the platform's path separator.
	 */
	private static final String LANGUAGES_DIR = File.separator + "languages";
	private static final String SYSTEM_PREFIX = "system.";
	private static final String BASIC_PREFIX = "basic.";
	private static final String VISU_PREFIX = "visu.";

	@Override
	public void onElementChecked(ModelItem item, DefinitionLoader definitionLoader) throws CorruptedFileException {
		// The cast assumes the checked item is a Project; any other item raises
		// ClassCastException.
		Project project = (Project) item;
		upgradeToVersion3(project);
		migrateLanguageFiles(project);
	}

	private static void upgradeToVersion3(Project project) {
		// Only a project not yet at version 3 is changed, so enabling happens together with the
		// version change.
		if (3 != project.getProjectVersion()) {
			project.setProjectVersion(3);
			project.setEnabled(true);
		}
	}

	private static void migrateLanguageFiles(Project project) throws CorruptedFileException {
		// listFiles returns null when the directory is absent; there is then nothing to migrate.
		File[] languageFiles = new File(project.getFileName() + LANGUAGES_DIR).listFiles();
		if (languageFiles == null) {
			return;
		}
		File defaultLanguageFile = new File(ProjectSession.getDefaultLanguageFilePath());
		Properties defaultProperties = new Properties();

		for (File languageFile : languageFiles) {
			if (languageFile.isFile()) {
				Properties properties = new Properties();
				try {
					properties.load(new InputStreamReader(new FileInputStream(languageFile), "UTF8"));
					// Reloading into the shared object before each file restores entries removed
					// for the previous file, because load adds to what is already present.
					defaultProperties.load(new InputStreamReader(new FileInputStream(defaultLanguageFile), "UTF8"));

					// Move "basic." and "visu." keys to the "system." prefix
					for (String propertyName : properties.stringPropertyNames()) {
						String propertyValue = properties.getProperty(propertyName);
						properties.remove(propertyName);
						String newPropertyName = propertyName;
						// For example "basic.menu" becomes "system.menu"; a key with neither
						// prefix is removed and put back unchanged.
						if (propertyName.startsWith(BASIC_PREFIX)) {
							newPropertyName = propertyName.replaceFirst(BASIC_PREFIX, SYSTEM_PREFIX);
						} else if (propertyName.startsWith(VISU_PREFIX)) {
							newPropertyName = propertyName.replaceFirst(VISU_PREFIX, SYSTEM_PREFIX);
						}
						properties.put(newPropertyName, propertyValue);
						// Dropping the key from the defaults keeps the next loop from overwriting
						// the file's own value.
						defaultProperties.remove(newPropertyName);
					}
					// Add the default entries missing in the language file
					for (String propertyName : defaultProperties.stringPropertyNames()) {
						properties.put(propertyName, defaultProperties.getProperty(propertyName));
					}
					// A null comments argument writes no custom comment line in the stored file.
					properties.store(new OutputStreamWriter(new FileOutputStream(languageFile), "UTF8"), null);
				} catch (IOException e) {
					throw new CorruptedFileException(languageFile.getName());
				}
			}
		}

	}
}
