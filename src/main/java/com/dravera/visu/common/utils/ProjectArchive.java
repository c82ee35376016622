/*
 * Builds the project's download archive, writes timestamped backups and unpacks zip files. For a
 * download, createProjectZip first calls buildFileNameMap, then exportProject, which writes the
 * graph JSON into the download folder and has exportProjectTree write one file per page, template
 * and variables container plus the root file. The same image map must reach both remapImagePaths
 * and the resource copy loop, so that image names inside the JSON match the renamed files in the
 * zip. The files are gathered in a temporary folder, signed into two manifests, zipped, and the
 * temporary folder is then deleted. Backups and extraction are separate paths that use the private
 * zip helpers.
 */
package com.dravera.visu.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.model.model.FileModelItem;
import com.dravera.visu.model.model.MaterialLine;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.TemplateMargins;
import com.dravera.visu.model.model.TypedElement;
import com.dravera.visu.model.model.adapters.GsonFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import static com.dravera.visu.common.utils.ImageUtils.remapImagePaths;
import static com.dravera.visu.common.utils.RsaSignatures.writeSignatures;
import static com.dravera.visu.common.utils.ProjectFiles.writeFile;
import static com.dravera.visu.common.utils.TranslationFiles.fillTranslationValues;
import static com.dravera.visu.common.utils.VisuUtils.DOWNLOAD_FOLDER;
import static com.dravera.visu.common.utils.VisuUtils.PROJECT_FILE_V2;
import static com.dravera.visu.common.utils.VisuUtils.RESOURCES_FOLDER;
import static com.dravera.visu.common.utils.VisuUtils.getDownloadDirectory;
import static com.dravera.visu.common.utils.VisuUtils.getDownloadProjectPath;
import static com.dravera.visu.common.utils.VisuUtils.getResourcesPath;

public final class ProjectArchive {

    /**
     * Copy buffer size, 16 KiB, used by every zip-writing loop in this class.
     */
    private static final int BUFFER_SIZE = 16 * 1024;
    private static final String DOWNLOAD_ZIP_NAME = "download.zip";
    private static final String PROJECT_MANIFEST_NAME = "project.manifest";
    private static final String MANIFEST_NAME = "manifest.manifest";
    private static final String PROJECT_LICENSE_NAME = "project.license";
    private static final String BACKUPS_FOLDER = "backups";
    private static final String BACKUP_ZIP_NAME = "backup.zip";

    private ProjectArchive() {
    }

    /**
     * Writes the full project tree, with translation values filled in and image paths remapped, to
     * project.vprg in the download folder, then writes the per-element files and project.vprg2
     * there. The download folder is created first because writeFile targets a path inside it.
     */
    public static void exportProject(Project project, Map<String, String> imageMap) throws IOException {
        NodePaths nodePaths = project.getGraphHelper();
        List<String> referencedContainers = new LinkedList<>();
        List<Class<?>> directReferencedContainers = new LinkedList<>();
        referencedContainers.add("path");
        referencedContainers.add("translations");
        Gson graphGson = GsonFactory.createGraphGson(referencedContainers, directReferencedContainers, nodePaths, false);
        JsonObject tree = graphGson.toJsonTree(project).getAsJsonObject();
        fillTranslationValues(project, tree);
        remapImagePaths(project, tree, imageMap);
        Files.createDirectories(new File(getDownloadDirectory(project.getFileName())).toPath());
        File projectFile = new File(getDownloadProjectPath(project.getFileName()));
        writeFile(tree.toString(), projectFile);
        exportProjectTree(project, getDownloadDirectory(project.getFileName()), imageMap);
    }

    /**
     * The first serializer is shared by all per-element exports; the root tree is then serialized
     * again with a serializer built with the last flag set to true. Unlike the elements, that root
     * tree is not passed through fillTranslationValues.
     */
    public static void exportProjectTree(Project project, String baseDir, Map<String, String> imageMap) throws IOException {
        List<String> referencedContainers = new LinkedList<>();
        List<Class<?>> directReferencedContainers = new LinkedList<>();
        referencedContainers.add("path");
        referencedContainers.add("translations");
        Gson graphGson = GsonFactory.createGraphGson(referencedContainers, directReferencedContainers, project.getGraphHelper(), false);

        for (Page obj : project.getScreens()) {
            exportModelElement(project, obj, baseDir, graphGson, imageMap);
        }

        for (TemplateMargins obj : project.getTemplates()) {
            exportModelElement(project, obj, baseDir, graphGson, imageMap);
        }

        exportModelElement(project, project.getVariablesContainer(), baseDir, graphGson, imageMap);

        graphGson = GsonFactory.createGraphGson(referencedContainers, directReferencedContainers, project.getGraphHelper(), true);
        JsonObject root = graphGson.toJsonTree(project).getAsJsonObject();
        remapImagePaths(project, root, imageMap);
        writeFile(root.toString(), new File(baseDir, PROJECT_FILE_V2));
    }

    /**
     * Each element goes to baseDir/<folder name>/<id>, with no file extension, and its folder is
     * created on first use.
     */
    private static void exportModelElement(Project project, FileModelItem obj, String baseDir, Gson graphGson, Map<String, String> imageMap) throws IOException {
        String dirPath = Paths.get(baseDir, obj.getFolderName()).toString();
        JsonObject jsonObject = graphGson.toJsonTree(obj).getAsJsonObject();
        fillTranslationValues(project, jsonObject);
        remapImagePaths(project, jsonObject, imageMap);
        File f = new File(dirPath, obj.getId().toString());
        if (!new File(dirPath).exists()) {
            new File(dirPath).mkdirs();
        }
        writeFile(jsonObject.toString(), f);
    }

    /**
     * The download zip is placed at <project folder>/download.zip, and any earlier one is
     * replaced; it lives outside the temporary folder, so it survives the cleanup in finally.
     */
    public static File createProjectZip(ProjectController controller, Project project) throws IOException {
        Map<String, String> imageMap = buildFileNameMap(project);
        exportProject(project, imageMap);
        // The millisecond suffix keeps concurrent or repeated exports from sharing a working
        // folder.
        File tempDir = new File(FileUtils.getTempDirectory().getAbsoluteFile(), "visu" + System.currentTimeMillis());
        tempDir.mkdir();

        // The result of mkdir is not checked, so existence is tested here instead.
        if (!tempDir.exists()) {
            throw new IOException("Cannot create temporary folder to zip up project");
        }

        try {
            ArrayList<File> zipFiles = new ArrayList<>();
            FileUtils.copyDirectory(new File(getDownloadDirectory(project.getFileName())), tempDir);
            // Every file copied from the download folder, at any depth, is collected for signing
            // and zipping.
            zipFiles.addAll(FileUtils.listFiles(tempDir, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE));
            File resourcesDir = new File(getResourcesPath(project.getFileName()));
            File resourcesTargetDir = new File(tempDir, RESOURCES_FOLDER);

            // Each resource is copied under its mapped name inside the project's resources folder,
            // and the copy is then moved into the temporary resources folder (created if missing).
            // The original stays in place. imageMap.get works here because buildFileNameMap keyed
            // the map on this same collection of resource values.
            for (String imagePath : project.getLockTracker().getResourceValues()) {
                File originalFile = new File(resourcesDir, imagePath);
                File renamedFile = new File(resourcesDir, imageMap.get(imagePath));
                FileUtils.copyFile(originalFile, renamedFile);
                FileUtils.moveFileToDirectory(renamedFile, resourcesTargetDir, true);
                zipFiles.add(new File(resourcesTargetDir, renamedFile.getName()));
            }

            // The license file is pretty-printed JSON with the project name, its UUID, the
            // distinct-name count from TypedElement, and LICENSED or UNLICENSED depending on
            // whether the license is valid at the project's total material cost.
            File f = new File(tempDir, PROJECT_LICENSE_NAME);
            try (PrintWriter pw = new PrintWriter(f, "UTF-8")) {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                Map<String, Object> meta = new HashMap<>();
                meta.put("project", project.getName());
                meta.put("uuid", project.getId().toString());
                meta.put("variables", TypedElement.countDistinctNames(project));
                long projectCost = MaterialLine.totalCost(project, controller);
                meta.put("license", project.getLicense().isValidAt(projectCost) ? "LICENSED" : "UNLICENSED");
                pw.println(gson.toJson(meta));
            }
            zipFiles.add(f);

            if (project.isOverwriteUsersEnabled()) {
                AppLogger.log(Level.INFO, "The user file was downloaded");
                // The tree is saved before the users file is copied, so the copy reflects the
                // current state.
                project.saveTree();
                File usersFile = new File(ApplicationPaths.getDownloadUsersFile(project.getFileName()));
                FileUtils.copyFileToDirectory(usersFile, tempDir);
                zipFiles.add(new File(tempDir, usersFile.getName()));
            } else {
                AppLogger.log(Level.INFO, "The user file was NOT downloaded");
            }
            File translationsDir = new File(tempDir, "languages");
            translationsDir.mkdirs();
            // Both JSON and properties translation files are written into the temporary languages
            // folder and added to the list.
            zipFiles.addAll(TranslationFiles.exportJsonFiles(project, translationsDir));
            zipFiles.addAll(TranslationFiles.exportPropertiesFiles(project, translationsDir));

            File projectManifest = new File(tempDir, PROJECT_MANIFEST_NAME);
            try {
                // Signing happens in two steps and in this order: project.manifest covers every
                // file collected so far but neither manifest, then manifest.manifest covers only
                // project.manifest, which must already exist. Crypto failures are rethrown as
                // IOException, so callers see a single exception type.
                writeSignatures(CryptoKeys.getPrivateKey(), zipFiles, tempDir, projectManifest);
                zipFiles.add(projectManifest);

                ArrayList<File> manifestFiles = new ArrayList<>();
                File manifest = new File(tempDir, MANIFEST_NAME);
                manifestFiles.add(projectManifest);
                writeSignatures(CryptoKeys.getPrivateKey(), manifestFiles, tempDir, manifest);
                zipFiles.add(manifest);
            } catch (InvalidKeyException | NoSuchAlgorithmException | SignatureException err) {
                throw new IOException("Cannot create project manifest file, ", err);
            }

            byte[] buffer = new byte[BUFFER_SIZE];
            File zipFile = new File(project.getFileName() + File.separator + DOWNLOAD_ZIP_NAME);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.createNewFile();

            try (FileOutputStream fos = new FileOutputStream(zipFile); ZipOutputStream zos = new ZipOutputStream(fos)) {
                Path sourceDir = Paths.get(tempDir.getAbsolutePath());
                // Files are zipped in the order they were collected.
                for (File file : zipFiles) {
                    Path path = Paths.get(file.getAbsolutePath());
                    // Entry names are relative to the temporary folder, so they mirror its layout,
                    // e.g. "resources/" plus the image name. Platform separators are turned into
                    // forward slashes.
                    Path zipEntryName = sourceDir.relativize(path);
                    try (FileInputStream in = new FileInputStream(file)) {
                        zos.putNextEntry(new ZipEntry(zipEntryName.toString().replace(File.separatorChar, '/')));
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                        zos.closeEntry();
                    }
                }
                zos.flush();
                zos.close();
            }
            return zipFile;
        } finally {
            if (tempDir != null) {
                FileUtils.deleteDirectory(tempDir);
            }
        }
    }

    /**
     * Maps each resource path to a unique file name. For example, "img/Logo.png" gives extension
     * "png" and base name "Logo"; the base name is converted by toCharCodes, made unique by the
     * project, and then suffixed with ".png".
     */
    public static Map<String, String> buildFileNameMap(Project project) {
        Map<String, String> result = new HashMap<>();
        for (String imagePath : project.getLockTracker().getResourceValues()) {
            String extension = FilenameUtils.getExtension(imagePath);
            String fileName = FilenameUtils.getBaseName(imagePath);
            fileName = ImageUtils.toCharCodes(fileName);
            fileName = project.makeUniqueImageName(fileName, extension);
            fileName += "." + extension;
            result.put(imagePath, fileName);
        }
        return result;
    }

    /**
     * Zips the whole project folder into backups/<millis>backup.zip. The backups and download
     * folders and download.zip are left out, so older backups and exports are not nested inside
     * new ones.
     */
    public static File createBackupZip(Project project) throws IOException {
        String backupDirPath = project.getFileName() + File.separator + BACKUPS_FOLDER + File.separator;
        File backupDir = new File(backupDirPath);

        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }

        File backupZip = new File(backupDirPath + System.currentTimeMillis() + BACKUP_ZIP_NAME);
        if (backupZip.exists()) {
            backupZip.delete();
        }
        backupZip.createNewFile();

        try (FileOutputStream fos = new FileOutputStream(backupZip); ZipOutputStream zos = new ZipOutputStream(fos)) {
            List<String> excludedDir = new LinkedList<>();
            excludedDir.add(BACKUPS_FOLDER);
            excludedDir.add(DOWNLOAD_FOLDER);

            List<String> excludedFiles = new LinkedList<>();
            excludedFiles.add(DOWNLOAD_ZIP_NAME);
            // A null alias makes the project folder's own name the first path element of every
            // entry.
            addDirectoryToZipExcluding(null, project.getFileName(), zos, excludedDir, excludedFiles);
            zos.closeEntry();
            zos.flush();
            zos.close();
        }
        return backupZip;
    }

    /**
     * Creates only the last level of the destination folder if missing, and turns any IOException
     * into a RuntimeException.
     */
    public static void extractZip(String zipFile, String destPath) {
        try {
            File destDir = new File(destPath);
            if (!destDir.exists()) {
                destDir.mkdir();
            }
            extractZipEntries(new File(zipFile), destDir);
        } catch (IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Directory entries are created as folders, while file entries get their parent folders
     * created first and are then streamed to disk. The archive is closed in finally, even when an
     * entry is rejected.
     */
    public static void extractZipEntries(File zipFile, File extractTo) throws IOException {
        ZipFile archive = new ZipFile(zipFile);
        try {
            Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) archive.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                File file = new File(extractTo, entry.getName());
                // Reject entries that would be written outside the target folder
                if (!file.getCanonicalPath().startsWith(extractTo.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (InputStream in = archive.getInputStream(entry)) {
                        copyToFile(in, file);
                    }
                }
            }
        } finally {
            if (archive != null) {
                archive.close();
            }
        }
    }

    /**
     * Copies until read returns -1, so the caller's streams are left open.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
    }

    private static void copyToFile(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            copyStream(in, out);
        }
    }

    /**
     * The entry name is the bare file name, or alias + separator + file name. The entry is not
     * closed here; the next putNextEntry or the stream's close ends it.
     */
    private static void addFileToZip(String fileAlias, String filePath, ZipOutputStream zos) throws IOException {

        File fileToZip = new File(filePath);
        byte[] buffer = new byte[BUFFER_SIZE];
        try (FileInputStream fis = new FileInputStream(filePath)) {
            zos.putNextEntry(fileAlias == null ? new ZipEntry(fileToZip.getName()) : new ZipEntry(fileAlias + File.separator + fileToZip.getName()));
            int length;
            while ((length = fis.read(buffer)) > 0) {
                zos.write(buffer, 0, length);
            }
        }
    }

    /**
     * Recurses with a growing alias. For a folder "proj" holding "a.txt" and "img/b.png" with a
     * null alias, the entries become proj + separator + "a.txt" and proj + separator + img +
     * separator + "b.png".
     */
    private static void addDirectoryToZip(String fileAlias, String dirPath, ZipOutputStream zos) throws IOException {
        File directory = new File(dirPath);
        String[] files = directory.list();
        for (String file : files) {
            File dirOrFile = new File(directory + File.separator + file);
            if (dirOrFile.isDirectory()) {
                // The alias for a subdirectory is built from the current alias (or the folder name
                // when there is none) and the subdirectory name.
                addDirectoryToZip((fileAlias == null ? directory.getName() : fileAlias) + File.separator + file, dirOrFile.toString(), zos);
                continue;
            }
            addFileToZip((fileAlias == null ? directory.getName() : fileAlias), dirOrFile.toString(), zos);
        }
    }

    /**
     * Exclusions are applied only to this folder's direct children; included subfolders are zipped
     * by addDirectoryToZip, which excludes nothing.
     */
    private static void addDirectoryToZipExcluding(String fileAlias, String dirPath, ZipOutputStream zos, List<String> excludedDir, List<String> excludedFiles) throws IOException {
        File directory = new File(dirPath);
        String[] files = directory.list();
        for (String file : files) {
            File dirOrFile = new File(directory + File.separator + file);
            if (dirOrFile.isDirectory()) {
                if (!excludedDir.contains(file)) {
                    // With a non-null alias, this folder's name is inserted between the alias and
                    // the child name.
                    addDirectoryToZip((fileAlias == null ? directory.getName() : fileAlias + File.separator + directory.getName()) + File.separator + file, dirOrFile.toString(), zos);
                }
                continue;
            } else {
                if (!excludedFiles.contains(file)) {
                    addFileToZip((fileAlias == null ? directory.getName() : fileAlias + File.separator + directory.getName()), dirOrFile.toString(), zos);
                }
            }

        }
    }
}
