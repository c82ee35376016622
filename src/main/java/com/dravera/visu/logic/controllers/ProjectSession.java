/*
 * Holds one project in memory with its own CommandHistory, built in one of three ways: creating a
 * new project on disk, loading an existing one from a path, or copying the controller's current
 * project to a new path. Commands arrive through onCommand, which stamps the last-modified fields,
 * records the command and, on success, broadcasts the changed fields through the controller and
 * saves through notifySaved. Static helpers resolve the language properties files kept under the
 * project's languages folder.
 */
package com.dravera.visu.logic.controllers;

import com.google.gson.JsonObject;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.Command;
import com.dravera.visu.logic.commands.project.ImportImagesCommand;
import com.dravera.visu.logic.enums.Outcome;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.model.enums.SyncState;
import com.dravera.visu.model.model.LicenseElement;
import com.dravera.visu.model.model.MaterialLine;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.TemplateMargins;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Live session model for one opened project.
 *
 * <p>Owns the current {@link Project} and its {@link CommandHistory}.</p>
 *
 */
public final class ProjectSession {

    private final ProjectController controller;
    /**
     * Each session gets a fresh history, so undo and redo never cross from one project to another.
     */
    private final CommandHistory commandHistory;
    private static final String PROPERTIES_EXTENSION = ".properties";
    private final Project project;

    /**
     * Creates a new empty project and initializes its command stack.
     */
    protected ProjectSession(
            ProjectController controller,
            String name,
            String description,
            String linkedProject,
            String visuUserName,
            UUID uuid,
            String customerName,
            String location,
            int visuConnectionTimeout,
            int localBrokerPort,
            String serialNumber,
            String containerSerialNumber,
            String projectType
    ) throws IOException {
        // Default images are copied and the language file is created before the linked export is
        // copied, and the project is saved last; an IOException from that save propagates to the
        // caller.
        this.controller = controller;
        this.commandHistory = new CommandHistory();
        this.project = new Project(
                name,
                description,
                visuUserName,
                uuid,
                customerName,
                location,
                visuConnectionTimeout,
                localBrokerPort,
                serialNumber,
                containerSerialNumber,
                projectType
        );
        // Add resources
        loadAllFiles();
        createLanguageFile(project);
        // linkedProject must be non-null. A failed copy of the linked export is reported and sets
        // the status to FAILED, but construction continues and the project is still saved; the
        // link path is set only when the copy succeeds.
        if (!linkedProject.isEmpty())
            try {
                ProjectFiles.copyFile(VisuUtils.getExportZipPath(linkedProject), project.getFileName());
                project.setLinkedProject(linkedProject);
            } catch (IOException e) {
                ExceptionReporter.reportException(e);
                project.setLinkedProjectStatus(SyncState.FAILED);
            }
        // Save the project
        saveProject();
    }

    /**
     * Opens an existing project from disk.
     *
     * @throws IOException if loading fails
     */
    protected ProjectSession(ProjectController controller, String path) throws CorruptedFileException, NonVisuProjectException, IOException {
        this.controller = controller;
        this.commandHistory = new CommandHistory();
        this.project = Project.loadProject(path, this.controller.getSettings());
        // The file name is overwritten with the path that was opened, so later saves and resource
        // paths follow that location.
        this.project.setFileName(path);
    }

    protected ProjectSession(ProjectController controller, ProjectSession currentSession, UUID uuid,
                             String newName, String newPath) throws CorruptedFileException, NonVisuProjectException, IOException {
        this.controller = controller;
        this.commandHistory = new CommandHistory();
        // This is the live project of the current session; it is changed below and restored in the
        // finally block.
        Project referenceProject = currentSession.getProject();

        // Save original values for restore on failure
        UUID originalUUID = referenceProject.getId();
        String originalName = referenceProject.getName();
        String originalPath = referenceProject.getFileName();
        long originalCreationDate = referenceProject.getTimestamp();
        String originalCreatedBy = referenceProject.getCreatedBy();
        long originalLastModifiedDate = referenceProject.getLastModifiedDate();
        String originalLastModifiedBy = referenceProject.getLastModifiedBy();
        LicenseElement originalLicense = referenceProject.getLicense();

        // Update UUID, name, path, creation and modification dates of the reference project
        long now = System.currentTimeMillis();
        String user = System.getProperty("user.name");
        // Identity, dates, author and license are swapped on the reference project so that saving
        // it writes a copy with the new id and name under newPath. Example: id A, name Plant and
        // path P become uuid, newName and newPath for the save, then return to A, Plant and P.
        referenceProject.setId(uuid);
        referenceProject.setName(newName);
        referenceProject.setFileName(newPath);
        referenceProject.setCreationDate(now);
        referenceProject.setCreatedBy(user);
        referenceProject.setLastModifiedDate(now);
        referenceProject.setLastModifiedBy(user);
        // The original license is detached and a fresh LicenseElement for the copy is attached;
        // the finally block swaps them back.
        referenceProject.removeChild(originalLicense); // Replace the license for the copied project
        referenceProject.addChild(new LicenseElement(referenceProject));

        try {
            // Save project as copied project inside new path
            markAllDirty(referenceProject);
            // Writes through the current session, whose project fields now point at newPath.
            currentSession.saveProject();

        } catch (IOException e) {
            // Rethrows unchanged; the finally block restores the reference project first, and the
            // file copying below is skipped.
            throw e;

        } finally {
            // Restore original values
            referenceProject.setId(originalUUID);
            // Restoration runs whether or not the save succeeded, so the open project keeps its
            // own identity and file name.
            referenceProject.setName(originalName);
            referenceProject.setFileName(originalPath);
            referenceProject.setCreationDate(originalCreationDate);
            referenceProject.setCreatedBy(originalCreatedBy);
            referenceProject.setLastModifiedDate(originalLastModifiedDate);
            referenceProject.setLastModifiedBy(originalLastModifiedBy);
            // At this point getLicense returns the license added for the copy, which is removed
            // before the original is reattached.
            referenceProject.removeChild(referenceProject.getLicense());
            referenceProject.addChild(originalLicense);
        }
        // Copy all the old project files to the new folder
        ProjectFiles.copyProject(originalPath, newPath);
        // The project files and the directory contents are copied from the original location to
        // newPath, and the copy is then loaded from there as this session's project.
        ProjectFiles.copyDirectory(originalPath, newPath);
        // Load the copied project
        this.project = Project.loadProject(newPath, this.controller.getSettings());

    }

    /**
     * Marks all project config components as modified.
     *
     * @param project project whose components should be dirtied
     */
    private static void markAllDirty(Project project) {
        // Sets the enabled flag on every page, every template and the variables container before
        // the copy is saved.
        for (Page component : project.getScreens()) component.setEnabled(true);
        for (TemplateMargins component : project.getTemplates()) component.setEnabled(true);
        project.getVariablesContainer().setEnabled(true);
    }

    // =========================================================
    // RESOURCE INITIALIZATION
    // =========================================================

    /**
     * Copies default images into the project resources directory.
     *
     */
    private void loadAllFiles() {
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is imported; otherwise every entry, unfiltered, is passed by its absolute path.
        File[] files = new File(ApplicationPaths.getDefaultGraphicsFolder()).listFiles();
        if (files != null) {
            List<String> images = new LinkedList<>();
            for (File image : files) images.add(image.getAbsolutePath());
            ImportImagesCommand.copyImages(images, project);
        }
    }

    // =========================================================
    // LANGUAGE FILE MANAGEMENT
    // =========================================================

    /**
     * Creates the project languages folder and copies the default
     * language file into it.
     *
     */
    public static void createLanguageFile (Project project) {

        try {
            // The project's file name is used as a directory and gets a languages subfolder.
            // Files.copy without a replace option fails with an IOException if the target already
            // exists; that failure, like any other IOException here, is reported rather than
            // thrown.
            Files.createDirectories(Paths.get (project.getFileName() + File.separator + "languages"));
            Path languageFile = Paths.get(getLanguageFilePath(project, project.getProjectLanguage()));
            Files.copy(Paths.get(new File(getDefaultLanguageFilePath()).toURI()), languageFile);
        } catch (IOException e) { ExceptionReporter.reportException(e); }
    }

    /**
     * Resolves the language properties file path for a project.
     *
     */
    public static String getLanguageFilePath(Project project, String languageName) {
        // A null language name falls back to the project language. The file is named by the
        // language's id, so for a project at P and a language with id X the result is
        // P/languages/X.properties, using the platform separator.
        String languageUUID = project.getLanguageByName(languageName == null ? project.getProjectLanguage() : languageName).getId().toString();
        String languagesFolder = project.getFileName() + File.separator + "languages";
        return languagesFolder + File.separator + languageUUID + PROPERTIES_EXTENSION;
    }

    /**
     * Returns the default language properties file path.
     */
    public static String getDefaultLanguageFilePath () { return ConfigFileConstants.getProjectLanguagesLocation() + File.separator + LocaleManager.getLocale() + PROPERTIES_EXTENSION; }


    /**
     * Re-evaluates the linked-project status and broadcasts changes.
     *
     * <p>A property-change event is sent only when the status changes.</p>
     *
     */
    public void updateProjectStatus() {
        // equals is called on the earlier status, so the status must be non-null before the
        // update; the broadcast carries only the new status.
        SyncState previousState = getProject().getLinkedProjectStatus();
        getProject().updateLinkedProjectStatus(false);
        SyncState currentState = getProject().getLinkedProjectStatus();

        if (!previousState.equals(currentState)) {
            JsonObject json = new JsonObject();
            json.addProperty("linkedProjectStatus", currentState.toString());
            controller.broadcast (VisuUtils.buildResponseJson(VisuUtils.buildModelPath(getProject()), 200, json));
        }
    }

    // =========================================================
    // COMMAND EXECUTION
    // =========================================================

    /** Returns the project of this session. */
    public Project getProject() {
        return project;
    }

    /** Executes a command through the session undo/redo stack. */
    protected void onCommand(Command command) {
        Project project = getProject ();
        // Kept before the stamping so that a failed command can restore them.
        long previousLastModifiedDate = project.getLastModifiedDate();
        String previousLastModifiedBy = project.getLastModifiedBy();
        // Stamping happens before record, so the new date and author are already set while the
        // command executes.
        if (command.getCommandType().updatesHistory ()) {
            project.setLastModifiedDate (System.currentTimeMillis());
            project.setLastModifiedBy (System.getProperty("user.name"));
        }
        // record executes only valid commands, clears the redo entries and pushes only synchronous
        // commands onto the undo stack.
        commandHistory.record (command);
       // The outcome is read from the command after record, whether or not record executed it.
       if (command.getCategory() == Outcome.FAILURE) { // Revert property values if Command failed
           project.setLastModifiedDate (previousLastModifiedDate);
           project.setLastModifiedBy (previousLastModifiedBy);
       }
       else if (command.getCommandType().updatesHistory ()) {
           // Notify application state
           JsonObject json = new JsonObject();
           json.addProperty("lastModifiedDate", project.getLastModifiedDate());
           json.addProperty("lastModifiedBy", project.getLastModifiedBy());
           if (command.getCommandType().updatesLicense()) {
               // The total cost is recomputed from the whole project for each license-affecting
               // command, and isLicensed reports whether the current license is valid at that
               // cost.
               int cost = MaterialLine.totalCost(project, controller);
               json.addProperty("licenceCost", cost);
               json.addProperty("isLicensed", project.getLicense().isValidAt(cost));
           }
           controller.broadcast (VisuUtils.buildResponseJson(VisuUtils.buildModelPath(getProject()), 200, json));
           // Only commands whose type updates history trigger a save here.
           notifySaved ();
       }
    }

    public void notifySaved () {
        // The saving indicator is broadcast before the save and again in the finally block, so
        // clients get it twice whether or not the save succeeds.
        try {
            // Notify application state
            controller.broadcast (VisuUtils.buildResponseJson(ResourceType.SAVINGINDICATOR.toString(), 200, null));
            // Save
            saveProject();

        } catch (IOException e) {
            ExceptionReporter.reportException(e);
            // Notify user
            Project project = getProject();
            // autoSave is switched off after the first failed save, so the save-status message is
            // sent once until autoSave is enabled again; its path is the SAVESTATUS name repeated
            // around a slash.
            if (project.isAutoSave()) {
                JsonObject json = new JsonObject();
                json.addProperty("projectUUID", project.getId().toString());
                controller.broadcast (VisuUtils.buildResponseJson(ResourceType.SAVESTATUS.toString() + "/" + ResourceType.SAVESTATUS.toString(), 200, json));
                project.setAutoSave(false);
            }
        } finally {
            // Notify application state
            controller.broadcast (VisuUtils.buildResponseJson(ResourceType.SAVINGINDICATOR.toString(), 200, null));
        }
    }

     /** Persists the in-memory project to disk. */
    private void saveProject() throws IOException {
        // IOExceptions propagate: the constructors pass them to their callers, while notifySaved
        // catches and reports them.
        Project.saveProject(getProject());
    }

}
