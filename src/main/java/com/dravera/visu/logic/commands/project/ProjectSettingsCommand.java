package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.enums.SyncState;
import com.dravera.visu.model.history.RecentProjects;
import com.dravera.visu.model.model.Project;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

/**
 * This command handles all Project Settings functionality.
 */
public final class ProjectSettingsCommand extends ProjectEntityCommand {

  /**
   * The project name
   */
  private String name;

  /**
   * The project reference number
   */
  private String referenceNo;

  /**
   * The project description
   */
  private String description;

  /**
   * The project to use as synchronization base
   */
  private String linkedProject;

  /**
   * The project revision number
   */
  private String revision;

  /**
   * The project creator
   */
  private String createdBy;

  /**
   * The last used IP address
   */
  private String lastUsedIp;

  /**
   * The last used port number.
   */
  private int lastUsedPort;

  /**
   * The initial screen of the project
   */
  private String initialScreen;

  /**
   * The login timeout of the project
   */
  private int projectLoginTimeout;

  /**
   * Whether the password change functionality is enabled.
   */
  private boolean passwordChangeEnabled;

  /**
   * Whether overwriting users is enabled.
   */
  private boolean overwriteUsersEnabled;

  /**
   * The fallback page to be displayed when the project timeout is
   * triggered.
   */
  private String projectTimeoutFallbackPage;

  /**
   * The selected project style name
   */
  private String selectedStyle;

  /**
   * The customer name
   */
  private String customerName;

  /**
   * The customer address
   */
  private String customerAddress;

  /**
   * The customer phone
   */
  private String customerPhone;

  /**
   * The customer approved by
   */
  private String customerApprovedBy;

  /**
   * The customer approved date
   */
  private String customerApprovedDate;

  /**
   * The engineering company name
   */
  private String engineeringCompanyName;

  /**
   * The engineering company address
   */
  private String engineeringCompanyAddress;

  /**
   * The engineering company phone
   */
  private String engineeringCompanyPhone;

  /**
   * The engineering company approved by
   */
  private String engineeringCompanyApprovedBy;

  /**
   * The engineering company approved date
   */
  private String engineeringCompanyApprovalDate;

  /**
   * The project language
   */
  private String projectLanguage;

  /**
   * Prepares an instance of {@code ProjectSettingsCommand}.
   *
   * @param type       A {@link VisuAction} type.
   * @param wid        The Workspace ID which this command is destined for.
   * @param controller A ProjectController instance.
   * @param resource   A map containing the resource parts
   */
  public ProjectSettingsCommand(final VisuAction type, final UUID wid,
                                final ProjectController controller, final Map<String, Object> resource) {
    super(type, wid, controller, resource);
  }

  @Override
  public void prepare() {
  }

  @Override
  public boolean isValid() {
    // Only the presence of a "data" object is checked here. Field types are checked later in
    // parseFields, so a malformed field fails the command in execute with 400 rather than making
    // it invalid.
    return super.isValid() && getJsonObjectParam("data") != null;
  }

  /**
   * Rename the current project.
   *
   * @param project The project to rename.
   * @param handle  The new project name.
   */
  private void renameProject(final Project project, String handle) {
    // The name is set before the history entry is written, so the entry records the new name
    // together with the current file name and modification date.
    final ProjectController controller = getController();
    project.setName(handle);
    controller.addHistoryEntry(project.getId(), handle,
      project.getFileName(), project.getLastModifiedDate());
    // Broadcasting the recent projects file name lets other clients pick up the renamed entry.
    controller.broadcast(RecentProjects.getFileName());
  }

  /**
   * Checks that the given project name denotes a single file name without
   * any directory parts.
   *
   * @param fileName The name to check.
   * @return {@code true} if the name has no directory parts.
   */
  private static boolean isPlainFileName(final String fileName) {
    // Null or empty counts as plain because it has no directory part. A caller that needs a
    // non-empty name must check that itself.
    if (fileName == null || fileName.isEmpty()) {
      return true;
    }
    // Both separators are rejected explicitly. On Unix, Paths.get treats a backslash as an
    // ordinary character, so "a\b" would otherwise pass as one component. "." and ".." are single
    // components but refer to directories.
    if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
      || ".".equals(fileName) || "..".equals(fileName)) {
      return false;
    }
    try {
      // Paths.get throws InvalidPathException for characters the platform rejects, and that case
      // counts as not plain. The root check also rejects drive forms such as "C:" on Windows.
      Path path = Paths.get(fileName);
      return path.getRoot() == null && !path.isAbsolute()
        && path.getNameCount() == 1;
    } catch (InvalidPathException e) {
      return false;
    }
  }

  /**
   * Parses the JsonObject and populates this object with the respective
   * values of the fields present. If a value cannot be read, an exception
   * will get thrown.
   */
  private void parseFields(JsonObject json) throws ChainedException {
    // Absent keys leave their fields at default values. execute tests json.has again, so only keys
    // that were sent are applied. A single unreadable field aborts the whole parse.
    try {
      if (json.has("name")) {
        name = JsonAccessor.getString(json, "name");
      }
      if (json.has("referenceNo")) {
        referenceNo = JsonAccessor.getString(json, "referenceNo");
      }
      if (json.has("description")) {
        description = JsonAccessor.getString(json, "description");
      }
      if (json.has("linkedProject")) {
        linkedProject = JsonAccessor.getString(json, "linkedProject");
      }
      if (json.has("revision")) {
        revision = JsonAccessor.getString(json, "revision");
      }
      if (json.has("createdBy")) {
        createdBy = JsonAccessor.getString(json, "createdBy");
      }
      if (json.has("lastUsedIp")) {
        lastUsedIp = JsonAccessor.getString(json, "lastUsedIp");
      }
      if (json.has("lastUsedPort")) {
        lastUsedPort = JsonAccessor.getInt(json, "lastUsedPort");
      }
      if (json.has("initialScreen")) {
        initialScreen = JsonAccessor.getString(json, "initialScreen");
      }
      if (json.has("projectLoginTimeout")) {
        projectLoginTimeout = JsonAccessor.getInt(json, "projectLoginTimeout");
      }
      if (json.has("projectTimeoutFallbackPage")) {
        projectTimeoutFallbackPage = JsonAccessor.getString(json,
          "projectTimeoutFallbackPage");
      }
      if (json.has("passwordChangeEnabled")) {
        passwordChangeEnabled = JsonAccessor.getBoolean(json,
          "passwordChangeEnabled");
      }
      if (json.has("overwriteUsersEnabled")) {
        overwriteUsersEnabled = JsonAccessor.getBoolean(json,
          "overwriteUsersEnabled");
      }
      if (json.has("selectedStyle")) {
        selectedStyle = JsonAccessor.getString(json, "selectedStyle");
      }
      if (json.has("customerName")) {
        customerName = JsonAccessor.getString(json, "customerName");
      }
      if (json.has("customerAddress")) {
        customerAddress = JsonAccessor.getString(json, "customerAddress");
      }
      if (json.has("customerPhone")) {
        customerPhone = JsonAccessor.getString(json, "customerPhone");
      }
      if (json.has("customerApprovedBy")) {
        customerApprovedBy = JsonAccessor.getString(json, "customerApprovedBy");
      }
      if (json.has("customerApprovedDate")) {
        customerApprovedDate = JsonAccessor.getString(json, "customerApprovedDate");
      }
      if (json.has("engineeringCompanyName")) {
        engineeringCompanyName = JsonAccessor.getString(json, "engineeringCompanyName");
      }
      if (json.has("engineeringCompanyAddress")) {
        engineeringCompanyAddress = JsonAccessor.getString(json, "engineeringCompanyAddress");
      }
      if (json.has("engineeringCompanyPhone")) {
        engineeringCompanyPhone = JsonAccessor.getString(json, "engineeringCompanyPhone");
      }
      if (json.has("engineeringCompanyApprovedBy")) {
        engineeringCompanyApprovedBy = JsonAccessor.getString(json, "engineeringCompanyApprovedBy");
      }
      if (json.has("engineeringCompanyApprovalDate")) {
        engineeringCompanyApprovalDate = JsonAccessor.getString(json, "engineeringCompanyApprovalDate");
      }
      if (json.has("projectLanguage")) {
        projectLanguage = JsonAccessor.getString(json, "projectLanguage");
      }
    } catch (FieldNotFoundException e) {
      // The full request JSON goes into the message so the rejected payload appears in the report.
      throw new ChainedException(json.toString(), e);
    }
  }

  @Override
  public void execute() {
    try {
      final ProjectController controller = getController();
      final Project project = getProjectModel();
      final JsonObject json = getJsonObjectParam("data");

      // Extract and parse necessary fields from data.
      parseFields(json);

      // Validation runs before any setter, so a rejected name leaves the project unchanged.
      if (json.has("name") && !isPlainFileName(name)) {
        fail(400);
        return;
      }

      // Project name is updated.
      if (json.has("name") && !name.equals(project.getName())) {
        renameProject(project, name);
      }

      if (json.has("referenceNo")) {
        project.setReferenceNo(referenceNo);
      }

      if (json.has("description")) {
        project.setDescription(description);
      }

      if (json.has("revision")) {
        project.setRevision(revision);
      }

      if (json.has("createdBy")) {
        project.setCreatedBy(createdBy);
      }

      // Copy the linked project's file over the project file.
      if (json.has("linkedProject")) {
        // Sync is paused before the linked project's export is copied over the project file.
        controller.pauseSync();

        try {
          ProjectFiles.copyFile(VisuUtils.getExportZipPath(linkedProject), project.getFileName());
          project.setLinkedProject(linkedProject);
        } catch (IOException ex) {
          ExceptionReporter.reportException(ex);
          project.setLinkedProjectStatus(SyncState.FAILED);
        }
        // This runs after both a successful and a failed copy.
        controller.notifyProjectOpened();
      }

      if (json.has("lastUsedIp")) {
        project.setLastUsedIp(lastUsedIp);
      }

      if (json.has("lastUsedPort")) {
        project.setLastUsedPort(lastUsedPort);
      }

      if (json.has("initialScreen")) {
        project.setInitialScreen(initialScreen);
      }

      if (json.has("projectLoginTimeout")) {
        project.setProjectLoginTimeout(projectLoginTimeout);
      }

      if (json.has("projectTimeoutFallbackPage")) {
        project.setProjectTimeoutFallbackPage(projectTimeoutFallbackPage);
      }

      if (json.has("passwordChangeEnabled")) {
        project.setPasswordChangeEnabled(passwordChangeEnabled);
      }

      if (json.has("overwriteUsersEnabled")) {
        project.setOverwriteUsersEnabled(overwriteUsersEnabled);
      }

      if (json.has("selectedStyle")) {
        project.setSelectedStyle(selectedStyle);
      }

      if (json.has("customerName")) {
        project.setCustomerName(customerName);
      }

      if (json.has("customerAddress")) {
        project.setCustomerAddress(customerAddress);
      }

      if (json.has("customerPhone")) {
        project.setCustomerPhone(customerPhone);
      }

      if (json.has("customerApprovedBy")) {
        project.setCustomerApprovedBy(customerApprovedBy);
      }

      if (json.has("customerApprovedDate")) {
        project.setCustomerApprovedDate(customerApprovedDate);
      }

      if (json.has("engineeringCompanyName")) {
        project.setEngineeringCompanyName(engineeringCompanyName);
      }

      if (json.has("engineeringCompanyAddress")) {
        project.setEngineeringCompanyAddress(engineeringCompanyAddress);
      }

      if (json.has("engineeringCompanyPhone")) {
        project.setEngineeringCompanyPhone(engineeringCompanyPhone);
      }

      if (json.has("engineeringCompanyApprovedBy")) {
        project.setEngineeringCompanyApprovedBy(engineeringCompanyApprovedBy);
      }

      if (json.has("engineeringCompanyApprovalDate")) {
        project.setEngineeringCompanyApprovalDate(engineeringCompanyApprovalDate);
      }

      if (json.has("projectLanguage")) {
        project.setProjectLanguage(projectLanguage);
      }

      // ChildrenExclusionStrategy keeps child entities out of the serialized reply.
      putData(project, new ExclusionStrategy[]{
        new ChildrenExclusionStrategy()});
      succeed();
    } catch (ChainedException e) {
      // Parsing happens before any setter, so a parse failure returns 400 with no field applied.
      ExceptionReporter.reportException(e);
      fail(400);
    }
  }

  @Override
  public void rollback() {
  }
}
