/*
 * Gathers a project's translatable texts, gives each one a dotted key built from the node's path
 * in the model tree, and writes them out per language. collectTranslations walks the node tree
 * depth-first, and mapTranslationsByLanguage runs that walk once for each project language.
 * buildTranslationTree turns the flat key/value list into nested TranslationNode objects, which
 * Gson then serializes. The two export methods combine each language's .properties file with these
 * project texts and write one file per language. fillTranslationValues instead rewrites a project
 * json so that its values hold these keys.
 */
package com.dravera.visu.common.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.LanguageElement;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.serializers.TranslationSerializer;
import com.dravera.visu.model.model.serializers.TranslationTreeSerializer;
import com.dravera.visu.model.translations.TranslationEntry;
import com.dravera.visu.model.translations.TranslationNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Handles the translation files of a project: reads the language .properties files, converts translations into
 * json trees (keys are split at dots into nested nodes) and exports the project texts as .properties or .json files.
 *
 */
public final class TranslationFiles {

    /**
     * Node names are escaped with these entities so that a dot or equals sign inside a name
     * survives the later split at dots and cannot act as a .properties key/value separator.
     */
    private static final String DOT_ESCAPE = "&#46;";
    public static final String DOT = ".";
    /**
     * String.split and replaceAll take a regex, so the dot is backslash-escaped; an unescaped "."
     * would match every character.
     */
    private static final String DOT_PATTERN = "\\" + DOT;
    private static final String EQUALS_ESCAPE = "&#61;";
    public static final String EQUALS = "=";

    /**
     * Private constructor.
     */
    private TranslationFiles() {
    }

    /**
     * The result is in pre-order: the node's own translatable value first, then its extra
     * translation resources, then each child's entries in child order.
     */
    private static List<TranslationEntry> collectTranslations(final VisuNode node, final String language) {
        final List<TranslationEntry> result = new ArrayList<>();
        if (node instanceof ValueProperty && ((ValueProperty) node).hasTranslatableValue()) {
            result.add(new TranslationEntry(buildPathKey(node), ((ValueProperty) node).getTranslation(language)));
        }
        for (TranslationEntry translation : node.getTranslations(language)) {
            result.add(new TranslationEntry(buildTranslationKey(node, translation), translation.getValue()));
        }
        for (VisuNode child : node.getChildren()) {
            result.addAll(collectTranslations(child, language));
        }
        return result;
    }

    /**
     * A HashMap is used, so the order in which the export methods visit languages is not defined.
     */
    protected static Map<String, List<TranslationEntry>> mapTranslationsByLanguage(final Project project) {
        final Map<String, List<TranslationEntry>> result = new HashMap<>();
        for (LanguageElement language : project.getLanguages()) {
            final String languageName = language.getName();
            result.put(languageName, collectTranslations(project, languageName));
        }
        return result;
    }

    /**
     * For example, a path key "Proj.Label1" and a resource "title" give "Proj.Label1.title".
     */
    public static String buildTranslationKey(final VisuNode node, final TranslationEntry translation) {
        return buildPathKey(node) + DOT + translation.getResource();
    }

    /**
     * Creates the path from the node to its corresponding node from the root using escaped keys.
     *
     * @param node
     *            node to create the path
     * @return escaped path
     */
    public static String buildPathKey(final VisuNode node) {
        String key = node.getName();
        // Screens get their lower-cased type text as a prefix. That prefix's dot is escaped below
        // along with the name, so a screen "Home" of type "Screen" under root "Proj" becomes
        // "Proj.screen&#46;Home".
        if (node instanceof AbstractScreen) {
            key = node.getType().toString().toLowerCase() + DOT + key;
        }
        // Only the root, which has no parent, is returned unescaped; every ancestor below it is
        // escaped and joined with a plain dot.
        if (node.getParent() != null) {
            return buildPathKey(node.getParent()) + DOT + escapeKey(key);
        }
        return key;
    }

    /**
     * Inject translation keys on the json which can be retrieve from the given properties file.
     *
     * @param project
     *            project containing the variables
     * @param json
     *            json source to inject keys
     */
    protected static void fillTranslationValues(final Project project, final JsonObject json) {
        // The json object must carry a "uuid" string, or parsing throws. When the tracker returns
        // null for that uuid, no values are set but the children are still visited.
        UUID uuid = UUID.fromString(json.get("uuid").getAsString());
        VisuNode node = project.getVariableTracker().getObject(uuid);
        if (node instanceof ValueProperty && ((ValueProperty) node).hasTranslatableValue()) {
            // The ".value" suffix matches the keys written by exportPropertiesFiles, which append
            // ".value" to every project text key.
            json.addProperty("value", buildPathKey(node) + DOT + "value");
        }
        if (node != null) {
            for (TranslationEntry translation : node.getTranslations(null)) {
                json.addProperty(translation.getResource(), buildTranslationKey(node, translation) + DOT + "value");
            }
        }
        if (json.has("children")) {
            // "children" must be a json object whose values are themselves json objects, each of
            // which is filled recursively.
            for (Map.Entry<String, JsonElement> entry : json.get("children").getAsJsonObject().entrySet()) {
                fillTranslationValues(project, entry.getValue().getAsJsonObject());
            }
        }
    }

    /**
     * Dots go through a regex replace and equals signs through a literal replace; both give the
     * same result for these single characters.
     */
    private static String escapeKey(final String key) {
        // Example: "a.b=c" becomes "a&#46;b&#61;c".
        return key.replaceAll(DOT_PATTERN, DOT_ESCAPE).replace(EQUALS, EQUALS_ESCAPE);
    }

    private static TranslationNode buildTranslationTree(final List<TranslationEntry> translations) {
        final TranslationNode root = new TranslationNode("");
        for (TranslationEntry translation : translations) {
            TranslationNode parent = root;
            String[] splittedKey = translation.getResource().split(DOT_PATTERN);
            for (int i = 0; i < splittedKey.length; i++) {
                // Inside each segment, '^' is first doubled and then ':' becomes '^', so "a:b"
                // gives "a^b" while a literal "a^b" gives "a^^b". Because the doubling runs first,
                // the two inputs cannot produce the same segment.
                String key = splittedKey[i].replaceAll("\\^", "^^").replaceAll(":", "^");
                // A segment equal to its current parent's name adds no level. Since the root's
                // name is "", an empty segment at the top, such as the one from a leading dot, is
                // skipped.
                if (!key.equals(parent.getName())) {
                    TranslationNode child = parent.getNode(key);
                    // A value is stored only when the last segment creates a new node. For
                    // duplicate keys the first entry wins. With "a.b" then "a.b.c", node b keeps
                    // its value and c is added beneath it.
                    if (child == null) {
                        if (i == splittedKey.length - 1) {
                            child = new TranslationNode(key, translation.getValue());
                        } else {
                            child = new TranslationNode(key);
                        }
                        parent.addNode(child);
                    }
                    parent = child;
                }
            }
        }
        return root;
    }

    /**
     * Reads the .properties file of the given language and creates an equivalent json.
     *
     * @param project
     *            project the language belongs to
     * @param language
     *            name of the language
     * @return PASvisu json from the given properties
     * @throws IOException
     *             unable to read properties file
     */
    protected static JsonElement readPropertiesToJson(final Project project, final String language) throws IOException {
        List<TranslationEntry> translations = new ArrayList<>();

        // A UTF-8 Reader is used because Properties.load on a raw InputStream would decode the
        // file as ISO 8859-1.
        try (Reader reader = new InputStreamReader(new FileInputStream(ProjectSession.getLanguageFilePath(project, language)), "UTF-8")) {
            Properties properties = new Properties();
            properties.load(reader);

            for (String key : properties.stringPropertyNames()) {
                translations.add(new TranslationEntry(key, properties.getProperty(key)));
            }
        }
        final TranslationNode root = buildTranslationTree(translations);

        return new GsonBuilder().registerTypeAdapter(TranslationNode.class, new TranslationSerializer()).create().toJsonTree(root);
    }

    /**
     * Converts the given translations collection into its json string representation.
     *
     * @param translations
     *            collection with all translations
     * @return json element
     */
    protected static JsonElement translationsToJson(final List<TranslationEntry> translations) {
        final TranslationNode root = buildTranslationTree(translations);

        return new GsonBuilder().registerTypeAdapter(TranslationNode.class, new TranslationTreeSerializer()).create().toJsonTree(root);
    }

    /**
     * Each output file is named after the language id with its hyphens removed. It holds a comment
     * line with the language name, then a verbatim copy of the language file, then every project
     * text as "key.value=text".
     */
    public static Collection<File> exportPropertiesFiles(final Project project, final File folder) throws IOException {
        final Map<String, List<TranslationEntry>> languagesToTranslations = mapTranslationsByLanguage(project);
        final Collection<File> files = new ArrayList<>();
        for (String language : languagesToTranslations.keySet()) {
            LanguageElement element = project.getLanguageByName(language);
            File file = new File(folder, element.getId().toString().replace("-", "") + ".properties");
            try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(ProjectSession.getLanguageFilePath(project, language)), "UTF-8"))) {

                    writer.append("#LanguageName: ").append(language);
                    writer.newLine();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.append(line);
                        writer.newLine();
                    }
                    writer.append("\n\n#Project Texts begin:");
                    writer.newLine();
                    for (TranslationEntry entry : languagesToTranslations.get(language)) {
                        writer.append(entry.getResource()).append(DOT).append("value").append(EQUALS).append(entry.getValue());
                        writer.newLine();
                    }
                }
            } catch (IOException e) {
                throw e;
            }
            files.add(file);
        }
        return files;
    }

    public static Collection<File> exportJsonFiles(final Project project, final File folder) throws IOException {
        final Map<String, List<TranslationEntry>> languagesToTranslations = mapTranslationsByLanguage(project);
        final Collection<File> files = new ArrayList<>();
        for (String language : languagesToTranslations.keySet()) {
            LanguageElement element = project.getLanguageByName(language);
            File file = new File(folder, element.getId().toString().replace("-", "") + ".json");
            JsonObject languageProperties = readPropertiesToJson(project, language).getAsJsonObject();
            JsonObject projectTexts = translationsToJson(languagesToTranslations.get(language)).getAsJsonObject();
            JsonObject merged = new JsonObject();
            // JsonObject.add replaces an existing member, so on a top-level key clash the project
            // texts replace the whole language subtree rather than being merged into it.
            for (Map.Entry<String, JsonElement> entry : languageProperties.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, JsonElement> entry : projectTexts.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }

            ProjectFiles.writeFile(merged.toString(), file);
            files.add(file);
        }
        return files;
    }
}
