/*
 * Exports one project language to a UTF-8 text file of "key=value" lines whose keys and escaping
 * match what TranslationImportCommand expects. isValid only requires the languageUUID and path
 * parameters. execute looks the language up, writes its locale code and name entries, copies the
 * language's own file line for line, then walks the translatables that
 * TranslationImportCommand.collectTranslatables gathers and writes each one's text in that
 * language. Results are reported through succeed() or fail(code); the command is not synchronous,
 * cannot be cancelled and has an empty rollback.
 */
package com.dravera.visu.logic.commands.project;

import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.utils.TranslationFiles;
import com.dravera.visu.logic.commands.ProjectCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.translations.TranslationEntry;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

/**
 * Writes the translations of the language selected by "languageUUID" to the file at "path", in
 * the form that TranslationImportCommand reads back: the language code and name, the language's
 * static strings, then every translatable text of the project in that language.
 */
public final class ExportTranslationsCommand extends ProjectCommand {

    public ExportTranslationsCommand(VisuAction action, UUID connId, ProjectController controller, Map<String, Object> params) {
        super(action, connId, controller, params);
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }

    @Override
    public void prepare() {
    }

    @Override
    public boolean isValid() {
        // Only checks that the parameters are present; a well-formed UUID that names no language
        // of the project passes here and is rejected in execute.
        return super.isValid() && getUuidParam("languageUUID") != null && getStringParam("path") != null;
    }

    @Override
    public void execute() {
        final Project project = getProjectModel();
        final LanguageElement language = project.getLanguageByUuid(getUuidParam("languageUUID"));
        // An unknown language UUID fails with code 400.
        if (language == null) {
            this.fail(400);
            return;
        }
        final String name = language.getName();
        // Files.newBufferedWriter with no open options creates the file or truncates an existing
        // one, so each export replaces the whole file; try-with-resources closes the writer
        // whether the body succeeds or throws.
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(getStringParam("path")), StandardCharsets.UTF_8)) {
            // The code and name entries come first and go through writeEntry, so their keys are
            // escaped like every other key.
            writeEntry(writer, TranslationImportCommand.LANGUAGE_CODE_KEY, language.getLocale());
            writeEntry(writer, TranslationImportCommand.LANGUAGE_NAME_KEY, name);
            // The language file, located by language name through ProjectSession, is copied
            // unchanged with no escaping; a missing or unreadable file throws IOException and ends
            // in fail(485).
            for (String line : Files.readAllLines(Paths.get(ProjectSession.getLanguageFilePath(project, name)), StandardCharsets.UTF_8)) {
                writer.append(line);
                writer.newLine();
            }
            // The map key of each translatable is the exact key written to the file, so it must
            // agree with how the importer looks entries up.
            for (Map.Entry<String, VisuNode> translatable : TranslationImportCommand.collectTranslatables(project).entrySet()) {
                VisuNode node = translatable.getValue();
                // A ValueProperty gives a single translation per language name, written directly
                // under the map key.
                if (node instanceof ValueProperty) {
                    writeEntry(writer, translatable.getKey(), ((ValueProperty) node).getTranslation(name));
                } else {
                    // Other nodes may hold several entries for the language; only those whose
                    // built key equals the map key are written, and if none match the node
                    // contributes no line.
                    for (TranslationEntry entry : node.getTranslations(name)) {
                        if (buildKey(node, entry).equals(translatable.getKey())) {
                            writeEntry(writer, translatable.getKey(), entry.getValue());
                        }
                    }
                }
            }
            succeed();
        } catch (IOException e) {
            // Any IOException from opening, copying or writing is reported and turns into status
            // 485.
            ExceptionReporter.reportException(e);
            this.fail(485);
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public void rollback() {
    }

    /**
     * Writes one "key=value" line; ":" and "=" in the key are escaped with "\", the inverse of
     * TranslationImportCommand.unescapeProperty.
     */
    public static void writeEntry(BufferedWriter writer, String key, String value) throws IOException {
        writer.append(key.replace(":", "\\:").replace("=", "\\="));
        writer.append('=');
        writer.append(value);
        writer.newLine();
    }

    /**
     * Delegates to TranslationFiles so export and key comparison share one key format.
     */
    public static String buildKey(VisuNode node, TranslationEntry entry) {
        return TranslationFiles.buildTranslationKey(node, entry);
    }

    /**
     * Delegates to TranslationFiles.buildPathKey.
     */
    public static String buildFieldKey(VisuNode node) {
        return TranslationFiles.buildPathKey(node);
    }
}
