package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NameExistsException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.translations.TranslationEntry;

import java.util.Map;
import java.util.UUID;

/**
 * This command handles all Container commands.
 */
public final class ContainerCommand extends ProjectEntityCommand {

  /**
   * The new containers name.
   */
  private String name;

  /**
   * The new containers title.
   */
  private String title;

  /**
   * The new template of the container.
   */
  private String template;

  /**
   * The new background color of the container.
   */
  private String backgroundColor;

  /**
   * The new background image of the container.
   */
  private String backgroundImage;

  /**
   * Whether the background image is resized to fit.
   */
  private boolean resizeToFit;

  /**
   * Whether the aspect ratio of the background image is maintained.
   */
  private boolean maintainAspectRatio;

  /**
   * Whether the background color of the container is transparent.
   */
  private boolean transparentBackgroundColor;

  /**
   * The new comment of the container.
   */
  private String comment;

  /**
   * Prepares an instance of {@code ContainerCommand}.
   *
   * @param type       A {@link VisuAction} type.
   * @param wid        The Workspace ID which this command is destined for.
   * @param controller A ProjectController instance.
   * @param resource   A map containing the resource parts
   */
  public ContainerCommand(final VisuAction type, final UUID wid,
                          final ProjectController controller, final Map<String, Object> resource) {
    super(type, wid, controller, resource);
  }

  @Override
  public void prepare() {
  }

  @Override
  public boolean isValid() {
    // Only containerUUID and a "data" object are required. Every field inside "data" is optional.
    return super.isValid() && getUuidParam("containerUUID") != null
      && getJsonObjectParam("data") != null;
  }

  /**
   * Parses the json object and populates this object with the respective
   * values of the fields present.
   *
   * @param json A valid json object.
   * @return {@code false} if a value could not be read.
   */
  private boolean parseFields(final JsonObject json) {
    // Strings that are absent stay null and are skipped in execute. Booleans are applied only when
    // json.has confirms they were sent.
    try {
      if (json.has("name")) {
        name = JsonAccessor.getString(json, "name");
      }
      if (json.has("title")) {
        title = JsonAccessor.getString(json, "title");
      }
      if (json.has("template")) {
        template = JsonAccessor.getString(json, "template");
      }
      if (json.has("backgroundColor")) {
        backgroundColor = JsonAccessor.getString(json, "backgroundColor");
      }
      if (json.has("backgroundImage")) {
        backgroundImage = JsonAccessor.getString(json, "backgroundImage");
      }
      if (json.has("resizeToFit")) {
        resizeToFit = JsonAccessor.getBoolean(json, "resizeToFit");
      }
      if (json.has("maintainAspectRatio")) {
        maintainAspectRatio = JsonAccessor.getBoolean(json, "maintainAspectRatio");
      }
      if (json.has("transparentBackgroundColor")) {
        transparentBackgroundColor = JsonAccessor
          .getBoolean(json, "transparentBackgroundColor");
      }
      if (json.has("comment")) {
        comment = JsonAccessor.getString(json, "comment");
      }
      return true;
    } catch (FieldNotFoundException
      | ChainedException e) {
      ExceptionReporter.reportException(e);
      return false;
    }
  }

  @Override
  public void execute() {
    try {
      final Project project = getProjectModel();
      final Page container = project.getScreenByUuid(getUuidParam("containerUUID"));

      if (container != null) {
        JsonObject json = getJsonObjectParam("data");

        if (parseFields(json)) {
          // If a new name was set.
          if (name != null) {
            String oldName = container.getName();

            if (!oldName.equals(name)) {
              // A change in case only skips the uniqueness check, because isScreenNameFree would
              // find the container's own name.
              if (oldName.equalsIgnoreCase(name)) {
                // Send change to other clients in workspace.
                String response = VisuUtils.buildResponseJson(
                  ApplicationPaths.getRefactorTag(), 200,
                  new Gson().toJsonTree(container.getProperties(name))
                    .getAsJsonObject());
                getController().broadcast(response);
              } else {
                if (!project.isScreenNameFree(name)) {
                  // A taken name ends the command with 401 before any other field is applied.
                  throw new NameExistsException();
                }

                // Send change to other clients in workspace.
                String response = VisuUtils.buildResponseJson(
                  ApplicationPaths.getRefactorTag(), 200,
                  new Gson().toJsonTree(container.getProperties(name))
                    .getAsJsonObject());
                getController().broadcast(response);
              }
            }
          }

          if (json.has("title")) {
            // The title is stored under the current project language.
            container.setTitle(project.getProjectLanguage(), title);
          }

          // The null check means a JSON null template leaves the current template unchanged.
          if (json.has("template") && template != null) {
            container.setTemplateName(template);
          }

          if (json.has("transparentBackgroundColor")) {
            container.setTransparentBackgroundColor(transparentBackgroundColor);
          }

          // Background color, image and comment are applied only when non-null, so they cannot be
          // cleared to null through this command.
          if (backgroundColor != null) {
            container.setBackgroundColor(backgroundColor);
          }

          if (backgroundImage != null) {
            container.setBackgroundImage(backgroundImage);
            // The image is registered in the lock tracker under the container UUID, so that UUID
            // refers to this image.
            project.getLockTracker().setResource(getUuidParam("containerUUID"), backgroundImage);
          }

          if (json.has("resizeToFit")) {
            container.setResizeToFit(resizeToFit);
          }

          if (json.has("maintainAspectRatio")) {
            container.setMaintainAspectRatio(maintainAspectRatio);
          }

          if (comment != null) {
            container.setComment(comment);
          }

          putData(container,
            new ExclusionStrategy[]{new ChildrenExclusionStrategy()});

          // The payload's "data" object exists only after putData, so translations must be added
          // after that call.
          JsonObject data = getPayload().getAsJsonObject("data");

          // Adding translations.
          for (TranslationEntry translationEntry : container
            .getTranslations(project.getProjectLanguage())) {
            // Each translation is added as an extra property keyed by its resource name.
            data.addProperty(translationEntry.getResource(),
              translationEntry.getValue());
          }

          succeed();
        } else {
          fail(400);
        }
      } else {
        fail(400);
      }
    } catch (NameExistsException e) {
      ExceptionReporter.reportException(e);
      // A duplicate name is reported with 401, while parse failures and an unknown container use
      // 400.
      fail(401);
    }
  }

  @Override
  public void rollback() {
  }
}
