package com.dravera.visu.logic.commands.project;

import com.google.gson.ExclusionStrategy;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.dataset.DatasetHelper;
import com.dravera.visu.logic.enums.VisuAction;
import com.dravera.visu.logic.gson.ChildrenExclusionStrategy;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.SystemVariable;

import java.util.Map;
import java.util.UUID;

/**
 * This Command handles all SystemVariable commands.
 */
public final class SystemVariableCommand extends ProjectEntityCommand {

  /**
   * The new Fully Qualified Name for the system variable.
   */
  private String fqn;

  /**
   * The new description of the system variable
   */
  private String description;

  /**
   * Prepares an instance of {@code SystemVariableCommand}.
   *
   * @param type       A {@link VisuAction} type.
   * @param wid        The Workspace ID which this command is destined for.
   * @param controller A ProjectController instance.
   * @param resource   A map containing the resource parts
   */
  public SystemVariableCommand(final VisuAction type, final UUID wid,
                               final ProjectController controller, final Map<String, Object> resource) {
    super(type, wid, controller, resource);
  }

  @Override
  public void prepare() {
  }

  @Override
  public boolean isValid() {
    // Both the variable UUID and a "data" object must be present before execute runs.
    return super.isValid() && getUuidParam("systemVariableUUID") != null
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
    // Fields that are absent stay null, and execute skips null fields.
    try {
      if (json.has("fqn")) {
        fqn = JsonAccessor.getString(json, "fqn");
      }

      if (json.has("description")) {
        description = JsonAccessor.getString(json, "description");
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
    final Project project = getProjectModel();
    final SystemVariable variable = project
      .getSystemVariableByUuid(getUuidParam("systemVariableUUID"));
    boolean fqnRenamed = false;

    if (variable != null) {
      if (parseFields(getJsonObjectParam("data"))) {
        // The FQN is written only when it differs from the current one, so an unchanged FQN leaves
        // the variable untouched.
        if (fqn != null && !fqn.equals(variable.getFqn())) {
          variable.setFqn(fqn);
          fqnRenamed = true;
        }

        if (description != null) {
          variable.setDescription(description);
        }

        if (fqnRenamed) {
          DatasetHelper.refreshValidDatasets(project);
        }
        // ChildrenExclusionStrategy keeps child entities out of the serialized reply.
        putData(variable,
          new ExclusionStrategy[]{new ChildrenExclusionStrategy()});
        succeed();
      } else {
        fail(400);
      }
    } else {
      // An unknown system variable UUID is treated as a bad request.
      fail(400);
    }
  }

  @Override
  public void rollback() {
  }
}
