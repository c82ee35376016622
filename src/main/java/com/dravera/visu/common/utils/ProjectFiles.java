package com.dravera.visu.common.utils;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.graph.util.GraphReader;
import com.dravera.visu.graph.util.ZipTextReader;
import com.dravera.visu.model.model.Project;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Static helpers for the project's files on disk: UTF-8 text, the linked project's variables
 * export, and copying a project's folders.
 */
public final class ProjectFiles {

    private ProjectFiles() {
    }

    public static String readFile(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the first entry of a zip archive as text.
     *
     * @return the text, or null when the archive cannot be read
     */
    public static String readFile(String zipPath) {
        try {
            return new ZipTextReader(zipPath).readText();
        } catch (CorruptedFileException e) {
            return null;
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file and creating its folders.
     */
    public static void writeFile(String data, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), data, StandardCharsets.UTF_8);
    }

    public static void appendLines(String[] lines, File file) throws IOException {
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Copies the linked project's export into the project folder as its variables file.
     */
    public static void copyFile(String exportZip, String projectFolder) throws IOException {
        if (!Files.isRegularFile(Path.of(exportZip))) {
            throw new NoSuchFileException(exportZip);
        }
        Files.copy(Path.of(exportZip), Path.of(ApplicationPaths.getVariablesFile(projectFolder)), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Copies the variables file of one project folder into another, when there is one.
     */
    public static void copyProject(String from, String to) throws IOException {
        Path variables = Path.of(ApplicationPaths.getVariablesFile(from));
        if (Files.isRegularFile(variables)) {
            Files.copy(variables, Path.of(ApplicationPaths.getVariablesFile(to)), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies the resources and languages folders of one project folder into another.
     */
    public static void copyDirectory(String from, String to) throws IOException {
        copyFolder(VisuUtils.getResourcesPath(from), VisuUtils.getResourcesPath(to));
        copyFolder(VisuUtils.getLanguagesPath(from), VisuUtils.getLanguagesPath(to));
    }

    private static void copyFolder(String from, String to) throws IOException {
        Path source = Path.of(from);
        if (Files.isDirectory(source)) {
            Path target = Path.of(to);
            Files.createDirectories(target);
            Files.walkFileTree(source, new DirectoryCopier(target));
        }
    }

    /**
     * Loads the variable graph and the devices of the linked project from the project's
     * variables file; without one the project has no graph and no devices.
     */
    public static void reloadGraph(Project project) throws CorruptedFileException {
        File variables = new File(ApplicationPaths.getVariablesFile(project.getFileName()));
        String linked = project.getLinkedProject();
        if (linked == null || linked.isEmpty() || !variables.isFile()) {
            project.getGraphHelper().setRoot(null);
            project.setChildren(new LinkedList<>());
            return;
        }
        JsonObject json = GraphReader.parseJson(variables.getPath());
        project.getGraphHelper().setRoot(GraphReader.buildGraph(json).getRootNode());
        project.setChildren(GraphReader.parseDevices(json));
    }
}
