/*
 * Reads a key=value translation file, splits its entries into static keys (prefixed basic., visu.
 * or system., all turned into system.) and dynamic keys of project nodes, and compares them with
 * the default language file and the project's translatable nodes. execute always calls
 * parseImportFile first; in test mode only the resulting ImportResult is returned. Otherwise
 * applyImport writes a log of problems, creates or updates the language, writes a merged static
 * language file and stores dynamic translations on properties and page titles. Outside test mode a
 * nonzero error code from parsing stops the import before any of this happens.
 */
package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.translations.Language;
import com.dravera.visu.model.translations.TranslationEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Importiert Übersetzungen.
 */
public final class TranslationImportCommand extends ProjectCommand {
	/**
	 * Message keys translated through LocaleManager into the section headers of the import log;
	 * the excess-length text gets the limit 128 filled in.
	 */
	private static final String EXCESS_LENGTH_KEY = "visu.backend.dynamicStringsExcessLength";
	private static final String DYNAMIC_MISSING_KEY = "visu.backend.dynamicStringsMissing";
	private static final String DYNAMIC_UNUSED_KEY = "visu.backend.dynamicStringsUnused";
	private static final String STATIC_MISSING_KEY = "visu.backend.staticStringsMissing";
	private static final String STATIC_UNUSED_KEY = "visu.backend.staticStringsUnused";
	private static final String STATIC_BLANK_KEY = "visu.backend.staticStringsBlank";
	private static final String INVALID_LINES_KEY = "visu.backend.invalidLines";
	private static final String ADDED_TRANSLATIONS_KEY = "visu.backend.addedTranslations";
	/**
	 * Prefixes that mark static strings; parseImportFile rewrites basic. and visu. to system. so
	 * keys are compared in the system. form.
	 */
	private static final String SYSTEM_PREFIX = "system.";
	private static final String BASIC_PREFIX = "basic.";
	private static final String VISU_PREFIX = "visu.";
	/**
	 * Header keys that carry the locale and language name instead of a translation; they are used
	 * only in test mode and skipped otherwise.
	 */
	public static final String LANGUAGE_CODE_KEY = "LANGUAGE_CODE";
	public static final String LANGUAGE_NAME_KEY = "LANGUAGE_NAME";
	/**
	 * Base name and extension of the log files written next to the import file.
	 */
	public static final String IMPORT_LOG_NAME = "importLog";
	public static final String TXT_EXTENSION = "txt";
	public static final String BOM = "\uFEFF";

	/**
	 * Initialisiert eine neue Instanz der TranslationImportCommand Klasse
	 * 
	 * @param actionType  Der Typ dieser Aktion
	 * @param projectId   Die Identifikationsnummer des Projektes für das dieser
	 *                    Befehl ausgeführt werden soll.
	 * @param controller  The ProjectController.
	 * @param parameters Die für diesen Befehl verfügbaren Parameter.
	 */
	public TranslationImportCommand(VisuAction actionType, UUID projectId, ProjectController controller,
			Map<String, Object> parameters) {
		super(actionType, projectId, controller, parameters);
	}

	/**
	 * Gibt an, ob dieser Befehl eine Eventbehandlung voraussetzt oder nicht.
	 * 
	 * @return true, wenn er nur durch eine Eventbehandlung vollendet werden kann.
	 *         Andernfalls false.
	 */
	@Override
	public boolean isSynchronous() {
		return false;
	} 

	/**
	 * Diese Methode wird automatisch vor der Ausführung aufgerufen. Sie hat optional vor der Ausführung 
	 * bestimmte Operationen vorzunehmen.
	 */
	@Override
	public void prepare() {
		// Hier gibt es nichts vorzubereiten.		
	}
	
	/**
	 * Diese Methode wird automatisch vor der Ausführung aufgerufen. Sie hat die Korrektheit der übergebenen 
	 * Parameter zu prüfen.
	 * 
	 * @return Gibt an ob dieses Kommando mit diesen Parametern wahrscheinlich erfolgreich ausgeführt werden wird.
	 */
	@Override
	public boolean isValid() {
		// Locale and name must be present even in test mode, where parseImportFile takes them from
		// the file instead.
		return super.isValid() && 
				getStringParam("path") != null &&
				getBooleanParam("performTest") != null &&
				getStringParam("locale") != null &&
				getStringParam("name") != null;
	}

	/**
	 * Führt diesen Befehl aus.
	 */
	@Override
	public void execute() {
		String path = getStringParam("path");
		// isValid requires performTest to be non-null, which this unboxing needs.
		boolean testOnly = getBooleanParam("performTest");
		ImportResult result = parseImportFile(path, testOnly);
		
		if(testOnly) {
			putData(result, new ExclusionStrategy[0]);
			succeed();
		} else {
			applyImport(result, path);
		}	
	}
	
	/**
	 * Gibt an, ob dieser Befehl abgebrochen werden darf, nachdem er gestartet wurde.
	 * 
	 * @return true, wenn das Kommando beim Löschen der Queue abgebrochen werden darf. Andernfalls false.
	 */
	@Override
	public boolean isCancelable() {
		return false;
	}
	
	/**
	 * Mit dieser Methode kann der Befehl sich selbst rückgängig machen.
	 */
	@Override
	public void rollback() {
	}
	
	/**
	 * Prüft, ob die Datei unter dem angegebenen Pfad gültiges UTF-8 enthält.
	 */
	public static boolean getRawParam(String path) {

        // The decoder from newDecoder reports malformed input by throwing
        // CharacterCodingException, an IOException, so invalid UTF-8 and unreadable files both
        // return false; the whole file is read into memory.
        try {
            byte[] inputBytes = Files.readAllBytes(Paths.get(path));
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();                      
            decoder.decode(ByteBuffer.wrap(inputBytes));            
        } catch (IOException ex) {
        	ExceptionReporter.reportException(ex);
            return false;
        }
        return true;
    }
	
	/**
	 * parseImportFile passes only the first line here; a U+FEFF anywhere else stays in the text.
	 */
	private static String stripBom(String line) {
		if(line.startsWith(BOM))
			return line.substring(1);
		return line;
	}
		
	/**
	 * Error codes: 486 if the file does not exist, 487 if it is not valid UTF-8, 485 if reading
	 * fails or none of the default file's static keys appear, and outside test mode 483 for a
	 * locale without culture file and 484 for a missing, blank or over-128-character name.
	 */
	public ImportResult parseImportFile(String path, boolean testOnly) {
		Project projectModel = getProjectModel();
		ImportResult result = new ImportResult();
		// Every early return below sets a nonzero errorCode, so the missing and unused sets are
		// non-null whenever errorCode is 0, which writeImportLog relies on.
		result.excessLength = new HashSet<String>();
		result.staticBlank = new HashSet<String>();
		result.invalidLines = new LinkedList<String>();
		result.errorCode = 0;
		
		// Outside test mode the parameters decide locale and name, and the header lines in the
		// file are ignored.
		if(!testOnly) {
			result.locale = getStringParam("locale");
			result.languageName = getStringParam("name");
		}
						
		File importFile = new File(path);
		if(importFile.exists()) {
			
			if(!getRawParam(path)) {
				result.errorCode = 487;
				return result;
			}

			try (BufferedReader reader = new BufferedReader( 
							new InputStreamReader(new FileInputStream(importFile), StandardCharsets.UTF_8))) {
				String line;
				// lineNumber counts every physical line, including comments and blanks, so L-n in
				// invalidLines matches the line in the file.
				int lineNumber = 0;
				boolean firstLine = true;

				while((line = reader.readLine()) != null) {
					if(firstLine) {
						line = stripBom(line);
						firstLine = false;
					}

					lineNumber++;
					String[] keyAndValue = splitKeyValue(line);
					if(line.trim().startsWith("#")) continue;
					else if(line.trim().length() > 0 && (keyAndValue == null || keyAndValue[0].trim().length() == 0))
						result.invalidLines.add("L-" + lineNumber + ": " + line);
					else if(keyAndValue != null && keyAndValue[0].trim().length() > 0) {
						// The key is trimmed but the value keeps its whitespace; a repeated key
						// overwrites the earlier value in the map.
						String key = keyAndValue[0].trim();
						String value = keyAndValue[1];
						if(LANGUAGE_CODE_KEY.equals(key)) {
							if(testOnly)
								result.locale = value;
							continue;
						}

						if(LANGUAGE_NAME_KEY.equals(key)) {
							if(testOnly)
								result.languageName = value;
							continue;
						}
						
						// E.g. visu.menu.open becomes system.menu.open; replaceFirst takes a
						// regex, but since the key starts with the prefix the first match is at
						// index 0.
						if(key.startsWith(BASIC_PREFIX) || key.startsWith(SYSTEM_PREFIX) ||
								key.startsWith(VISU_PREFIX)) {
							if(key.startsWith(BASIC_PREFIX))
								key = key.replaceFirst(BASIC_PREFIX, SYSTEM_PREFIX);
							else if(key.startsWith(VISU_PREFIX)) 
								key = key.replaceFirst(VISU_PREFIX, SYSTEM_PREFIX);
							result.staticValues.put(key, value);
							// A whitespace-only value stays in staticValues and is only reported
							// as blank.
							if(value.trim().length() == 0)
								result.staticBlank.add(key);
						} else {
							// Dynamic values over 128 characters are reported and stored as an
							// empty string, so the key still does not count as missing.
							if(keyAndValue[1].length() > 128) {
								result.excessLength.add(key);
								result.dynamicValues.put(key, "");
								continue;
							}
							result.dynamicValues.put(key, value);
						}
					}
				}
			} catch (IOException ex) {
				result.errorCode = 485;
				return result;
			}

			if(!testOnly) {
				// Checked only outside test mode; in test mode locale and name stay null if the
				// file has no header lines.
				if(!Language.hasCultureFile(result.locale)) {
					result.errorCode = 483;
					return result;
				}

				if(result.languageName == null || result.languageName.trim().isEmpty() 
						|| result.languageName.trim().length() > 128) {
					result.errorCode = 484;
					return result;
				}
			}
			
			// A null name, possible only in test mode without a LANGUAGE_NAME line, counts as
			// existing.
			result.languageAlreadyExists = result.languageName == null || 
					projectModel.getLanguageByName(result.languageName) != null;
			
			// Keys in the project but not the file are missing, keys in the file but not the
			// project are unused.
			Set<String> desiredKeys = collectTranslatables(projectModel).keySet();			
		    result.dynamicMissing = subtract(desiredKeys, result.dynamicValues.keySet());
			result.dynamicUnused = subtract(result.dynamicValues.keySet(), desiredKeys);

			//Check if proper Language File
			Map<String, String> staticDefaultStrings = readTranslationFile(
						ProjectSession.getDefaultLanguageFilePath());
			Set<String> staticDesiredKeys = staticDefaultStrings.keySet();
			
			result.staticMissing = subtract(staticDesiredKeys, result.staticValues.keySet());
			result.staticUnused = subtract(result.staticValues.keySet(), staticDesiredKeys);
			
			// If no expected static key was found the file fails with 485, e.g. 400 expected and
			// 400 missing; an empty or unreadable default file gives 0 == 0 and also sets 485.
			if(staticDesiredKeys.size() == result.staticMissing.size()) {
				result.errorCode = 485;
			}
			
			// Missing static keys get their default strings, so the merged file keeps the default
			// text for them.
			for(String key: result.staticMissing) {
				result.staticValues.put(key, staticDefaultStrings.get(key));
			}
		} else {
			result.errorCode = 486;
		}
		return result;
	}
	
	/**
	 * Each line with an unescaped '=' becomes an entry under its unescaped, untrimmed key; other
	 * lines are skipped, later duplicates win, and on an IOException the error is reported and the
	 * entries read so far are returned.
	 */
	public static Map<String, String> readTranslationFile(String path) {	
		String[] keyAndValue;
		Map<String, String> strings = new HashMap<String, String>();
				
		try(BufferedReader localeFileReader = new BufferedReader(
				new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
			String line;
			while((line = localeFileReader.readLine()) != null) {
				keyAndValue = splitKeyValue(line);
				if(keyAndValue != null) {
					strings.put(keyAndValue[0], keyAndValue[1]);
				}
			}			
		} catch(IOException ex) {
			ExceptionReporter.reportException(ex);
		}
		return strings;
	}
	

	/**
	 * Returns a new set of the elements of a not in b; neither argument is modified.
	 */
	private static Set<String> subtract(Set<String> a, Set<String> b) {
		HashSet<String> retVal = new HashSet<>(a);
		retVal.removeAll(b);
		return retVal;
	}

	/**
	 * Returns null when all seven problem collections are empty, otherwise the absolute path of
	 * the log.
	 */
	private static String writeImportLog(ImportResult result, String path) {
		if(result.dynamicMissing.isEmpty() 
				&& result.dynamicUnused.isEmpty() 
				&& result.staticMissing.isEmpty() 
				&& result.staticUnused.isEmpty()
				&& result.staticBlank.isEmpty()
				&& result.excessLength.isEmpty()
				&& result.invalidLines.isEmpty()) {
			return null;
		}

		int logNumber = 0;
		File importLogFile;

		// Picks the first free name in the import file's directory: importLog.txt, then
		// importLog_1.txt, importLog_2.txt and so on.
		do {
			String postfix = logNumber == 0 ? "" : "_" + logNumber; 
			importLogFile = new File(new File(path).getParentFile(), 
					IMPORT_LOG_NAME + postfix + "." + TXT_EXTENSION);
			logNumber++;
		} while(importLogFile.exists());

		// The writer uses the platform default charset; a write failure is only reported, and the
		// path is still returned.
		try(BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(importLogFile)))) {
			String maxLenghtMsg = MessageFormat.format(LocaleManager.translate(EXCESS_LENGTH_KEY),
					Integer.toString(128));
			writeSection(writer, maxLenghtMsg, result.excessLength);
			writeSection(writer, LocaleManager.translate(DYNAMIC_MISSING_KEY), result.dynamicMissing);
			writeSection(writer, LocaleManager.translate(DYNAMIC_UNUSED_KEY), result.dynamicUnused);
			writeSection(writer, LocaleManager.translate(STATIC_MISSING_KEY), result.staticMissing);
			writeSection(writer, LocaleManager.translate(STATIC_UNUSED_KEY), result.staticUnused);
			writeSection(writer, LocaleManager.translate(STATIC_BLANK_KEY), result.staticBlank);
			writeSection(writer, LocaleManager.translate(INVALID_LINES_KEY), result.invalidLines);
		} catch (IOException ex) {
			ExceptionReporter.reportException(ex);
		}
		return importLogFile.getAbsolutePath();
	}
	
	/**
	 * E.g. a\=b becomes a=b; other escape sequences stay as they are.
	 */
	public static String unescapeProperty(String key) {
		key = key.replaceAll("\\\\:", ":");
		return key.replaceAll("\\\\=", "=");
	}
	
	/**
	 * Writes nothing for an empty collection; otherwise the description, each entry on a
	 * tab-indented line, and a blank separator line.
	 */
	private static void writeSection(BufferedWriter writer, String description, Collection<? extends String> lines) 
			throws IOException {
		if(lines.size() > 0) {
			writer.append(description);
			writer.newLine();
			for(String line: lines) {
				writer.append('\t');
				writer.append(line);
				writer.newLine();
			}
			writer.newLine();
		}
	}
	
	private void applyImport(ImportResult result, String path) {
		// Parse errors stop here before the log is written or the project is touched, and the
		// result is still returned as data.
		if(result.errorCode > 0) {
			fail(result.errorCode);
			putData(result, new ExclusionStrategy[0]);
			return;
		}
		
		result.logFilePath = writeImportLog(result, path);
		// The language must exist before getLanguageByName below, which sets the locale again in
		// either case.
		if(!result.languageAlreadyExists)
			getProjectModel().createLanguage(result.languageName, result.locale);
			
		getProjectModel().getLanguageByName(result.languageName).setLocale(result.locale);
		
		Map<String, VisuNode> translatables = collectTranslatables(getProjectModel());

		List<String> unimportedDynamicStrings = new LinkedList<String>();
		
		// Static strings are written by merging the default file with staticValues into the
		// language's file; failure ends the command with 485.
		String defaultLanguageFile = ProjectSession.getDefaultLanguageFilePath();
		String languageFilePath = ProjectSession.getLanguageFilePath(getProjectModel(), result.languageName);
		try {
			writeMergedFile(defaultLanguageFile, languageFilePath, result.staticValues);
		} catch(IOException ex) {
			ExceptionReporter.reportException(ex);
			result.errorCode = 485;
			fail(result.errorCode);
			putData(result, new ExclusionStrategy[0]);
			return;
		}
		
		// Values over the length limit arrive here as empty strings; a ValueProperty key gets the
		// translation for this language and is enabled.
		for(Map.Entry<String, String> entry: result.dynamicValues.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			VisuNode node = translatables.get(key);
			if(node instanceof ValueProperty) {
				ValueProperty property = (ValueProperty) node;

				// resolveProperty is called only when the value differs from the default;
				// otherwise the translation goes on the tracked property itself.
				if(!value.equals(property.getDefaultValue()))
					property = (ValueProperty) PropertyValueCommand.resolveProperty(property, getProjectModel());
				property.putTranslation(result.languageName, value);
				property.setEnabled(true);
			} else if(node instanceof Page) {
				// Only keys whose last dot-separated part is title are applied to pages, e.g. a
				// key ending in .title.
				String typeName = key.substring(key.lastIndexOf('.') + 1);
				if(typeName.equals("title")) {
					((Page) node).setTitle(result.languageName, value);
					node.setEnabled(true);
				}
			} else {
				unimportedDynamicStrings.add(key);
			}
		}
		
		putData(result, new ExclusionStrategy[0]);
		succeed();
	}
	

	/**
	 * Schreibt eine Datei in der anstelle aller im Wörterbuch angegebener
	 * Schlüssel, Übersetzungen stehen müssen.
	 * 
	 * @param sourcePath Der Pfad aus dem die Vorlage für die Zieldatei gelesen
	 *                   wird.
	 * @param targetPath Der Zielpfad der Übersetzungsdatei.
	 * @param dictionary Das Wörterbuch in dem die Werte zu den Namen stehen.
	 * @throws IOException Wenn eine der Dateien nicht gelesen oder geschrieben werden kann.
	 */
	private static void writeMergedFile(String sourcePath, String targetPath, 
			Map<String, String> dictionary) throws IOException {
		
		// The target is opened, and so truncated, before the source is read; a source line is
		// replaced by an entry when the dictionary has a non-empty value for its key, so a
		// whitespace-only value is written, while comments, blank lines and unmatched keys are
		// copied unchanged.
		try(BufferedWriter writer = new BufferedWriter(
				new OutputStreamWriter(new FileOutputStream(targetPath), "UTF-8"))) {

			try(BufferedReader declarationFileReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(sourcePath), "UTF-8"))) {
				String line;

				while ((line = declarationFileReader.readLine()) != null) {
					String[] keyAndValue = splitKeyValue(line);

					String value;
					if(keyAndValue != null && (value = dictionary.get(keyAndValue[0])) != null
							&& !value.isEmpty()) 
						ExportTranslationsCommand.writeEntry(writer, keyAndValue[0], value);
					else {
						writer.append(line);
						writer.newLine();
					}
				}
			}
		} 	
	}

	
	/**
	 * Translatable ValueProperties are keyed by buildFieldKey, and each Page once per
	 * TranslationEntry by buildKey; a later node with the same key replaces the earlier one.
	 */
	public static Map<String, VisuNode> collectTranslatables(Project projectModel) {
		Map<String, VisuNode> retVal = new HashMap<String, VisuNode>();
		for(VisuNode node: projectModel.getVariableTracker().getObjects()) {
			if(node instanceof ValueProperty && ((ValueProperty) node).isTranslatable()) {
				ValueProperty property = (ValueProperty) node;
				retVal.put(ExportTranslationsCommand.buildFieldKey(property), property);
			}
			if(node instanceof Page) {
				for(TranslationEntry entry: node.getTranslations(null))
					retVal.put(ExportTranslationsCommand.buildKey(node, entry), node);
			}				
		}
		return retVal;
	}
	
	
	/**
	 * Only the key is unescaped, the value is returned as written. For a\=b=c the separator is at
	 * index 4, giving key a=b and value c; a line without separator returns null.
	 */
	public static String[] splitKeyValue(String line) {
		int i = indexOfSeparator(line);

		if (i != -1) {
			String key = line.substring(0, i);
			String value = line.substring(i + 1);
			return new String[] { unescapeProperty(key) , value };
		}
		return null;
	}


	/**
	 * lastChar starts as a space, so an '=' at index 0 counts as a separator and yields an empty
	 * key.
	 */
	private static int indexOfSeparator(String line) {
		char lastChar = ' ';

		for (int i = 0; i < line.length(); i++) {
			char currentChar = line.charAt(i);

			if (currentChar == '=' && lastChar != '\\')
				return i;
			lastChar = currentChar;
		}

		return -1;
	}

}
