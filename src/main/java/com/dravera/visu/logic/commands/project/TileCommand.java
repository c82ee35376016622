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
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.TemplateMargins;

import java.util.Map;
import java.util.UUID;

/**
 * This command handles all Tile commands.
 */
public final class TileCommand extends ProjectEntityCommand {

  /**
   * The new tiles name.
   */
  private String name;

  /**
   * The new tiles bottom margin.
   */
  private int bottom;

  /**
   * The new tiles top margin.
   */
  private int top;

  /**
   * The new tiles left margin.
   */
  private int left;

  /**
   * The new tiles right margin.
   */
  private int right;

  /**
   * The new tiles background color.
   */
  private String backgroundColor;

  /**
   * The new tiles background image.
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
   * Whether the background color of the tile is transparent.
   */
  private boolean transparentBackgroundColor;

  /**
   * The new comment of the tile.
   */
  private String comment;

  /**
   * Prepares an instance of {@code TileCommand}.
   *
   * @param type       A {@link VisuAction} type.
   * @param wid        The Workspace ID which this command is destined for.
   * @param controller A ProjectController instance.
   * @param resource   A map containing the resource parts
   */
  public TileCommand(final VisuAction type, final UUID wid,
                     final ProjectController controller, final Map<String, Object> resource) {
    super(type, wid, controller, resource);
  }

  @Override
  public void prepare() {
  }

  @Override
  public boolean isValid() {
    // The tile is addressed by the containerUUID parameter. Only that parameter and a "data"
    // object are required.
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
    // The margins are ints that default to 0, so execute tests json.has rather than the values.
    // Strings that are absent stay null.
    try {
      if (json.has("name")) {
        name = JsonAccessor.getString(json, "name");
      }
      if (json.has("bottom")) {
        bottom = JsonAccessor.getInt(json, "bottom");
      }
      if (json.has("top")) {
        top = JsonAccessor.getInt(json, "top");
      }
      if (json.has("left")) {
        left = JsonAccessor.getInt(json, "left");
      }
      if (json.has("right")) {
        right = JsonAccessor.getInt(json, "right");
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
        transparentBackgroundColor = JsonAccessor.getBoolean(json, "transparentBackgroundColor");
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
      // Tiles are looked up among the project's templates using the containerUUID parameter.
      final TemplateMargins tile = project.getTemplateByUuid(getUuidParam("containerUUID"));

      if (tile != null) {
        JsonObject json = getJsonObjectParam("data");

        if (parseFields(getJsonObjectParam("data"))) {
          // If a new name was set.
          if (name != null) {
            String oldName = tile.getName();

            if (!oldName.equals(name)) {
              // A change in case only skips the uniqueness check, because isTemplateNameFree would
              // find the tile's own name.
              if (oldName.equalsIgnoreCase(name)) {
                // Send change to other clients in workspace.
                String response = VisuUtils.buildResponseJson(
                  ApplicationPaths.getRefactorTag(), 200,
                  new Gson().toJsonTree(tile.getProperties(name))
                    .getAsJsonObject());
                getController().broadcast(response);
              } else {
                if (!project.isTemplateNameFree(name)) {
                  // A taken name ends the command with 401 before any margin or other field is
                  // applied.
                  throw new NameExistsException();
                }

                // Send change to other clients in workspace.
                String response = VisuUtils.buildResponseJson(
                  ApplicationPaths.getRefactorTag(), 200,
                  new Gson().toJsonTree(tile.getProperties(name))
                    .getAsJsonObject());
                getController().broadcast(response);
              }
            }
          }

          // Each margin is applied on its own, so a request may change only one side.
          if (json.has("bottom")) {
            tile.setBottom(bottom);
          }
          if (json.has("top")) {
            tile.setTop(top);
          }
          if (json.has("left")) {
            tile.setLeft(left);
          }
          if (json.has("right")) {
            tile.setRight(right);
          }

          if (json.has("transparentBackgroundColor")) {
            tile.setTransparentBackgroundColor(transparentBackgroundColor);
          }

          // Background color, image and comment are applied only when non-null, so they cannot be
          // cleared to null through this command.
          if (backgroundColor != null) {
            tile.setBackgroundColor(backgroundColor);
          }

          if (backgroundImage != null) {
            tile.setBackgroundImage(backgroundImage);
            // The image is registered in the lock tracker under the tile's UUID.
            project.getLockTracker().setResource(getUuidParam("containerUUID"), backgroundImage);
          }

          if (json.has("resizeToFit")) {
            tile.setResizeToFit(resizeToFit);
          }

          if (json.has("maintainAspectRatio")) {
            tile.setMaintainAspectRatio(maintainAspectRatio);
          }

          if (comment != null) {
            tile.setComment(comment);
          }

          // ChildrenExclusionStrategy keeps child entities out of the serialized reply.
          putData(tile,
            new ExclusionStrategy[]{new ChildrenExclusionStrategy()});

          succeed();
        } else {
          fail(400);
        }
      } else {
        fail(400);
      }
    } catch (NameExistsException e) {
      ExceptionReporter.reportException(e);
      // A duplicate name is reported with 401, while parse failures and an unknown tile use 400.
      fail(401);
    }
  }

  @Override
  public void rollback() {
  }
}
