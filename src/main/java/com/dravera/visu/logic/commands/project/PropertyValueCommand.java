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
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ListProperty;
import com.dravera.visu.model.model.MasterProperty;
import com.dravera.visu.model.model.MasterProperty2;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.SimpleProperty2;
import com.dravera.visu.model.model.ValueProperty;

import java.util.Map;
import java.util.UUID;

/**
 * This command handles all Value Property commands.
 */
public final class PropertyValueCommand extends ProjectCommand {

  /**
   * The new value of the property.
   */
  private String value;

  /**
   * The value type of the property.
   */
  private ValueSource valueType;

  /**
   * The new index of the property.
   */
  private int index;

  /**
   * Prepares an instance of {@code PropertyValueCommand}.
   *
   * @param type       A {@link VisuAction} type.
   * @param wid        The Workspace ID which this command is destined for.
   * @param controller A ProjectController instance.
   * @param resource   A map containing the resource parts
   */
  public PropertyValueCommand(final VisuAction type, final UUID wid,
                              final ProjectController controller, final Map<String, Object> resource) {
    super(type, wid, controller, resource);
  }

  @Override
  public void prepare() {
  }

  @Override
  public boolean isValid() {
    // All three UUIDs must be present, even though execute looks up only propertyUUID.
    return super.isValid() && getUuidParam("containerUUID") != null
      && getUuidParam("tileUUID") != null
      && getUuidParam("propertyUUID") != null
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
    // value and valueType stay null when absent, and execute tests them for null. index is tested
    // with json.has instead, because its default of 0 is a valid index.
    try {
      if (json.has("value")) {
        value = JsonAccessor.getString(json, "value");
      }

      if (json.has("valueType")) {
        valueType = JsonAccessor.getEnum(json, "valueType", ValueSource.class);
      }

      if (json.has("index")) {
        index = JsonAccessor.getInt(json, "index");
      }
      return true;
    } catch (FieldNotFoundException | IllegalArgumentException
      | ChainedException e) {
      ExceptionReporter.reportException(e);
      return false;
    }
  }

  /**
   * Best effort to resolve the correct resource.
   *
   * @param indexed The indexed model item to resolve.
   * @param project The current project.
   * @return The most adequate resource depending on the input parameters.
   */
  public static IndexedModelItem resolveProperty(IndexedModelItem indexed, Project project) {
    IndexedModelItem model = indexed;

    // These property kinds are passed to toRootModel and then looked up again by id in the
    // tracker. The result can be null if the tracker has no entry. Other kinds are returned
    // unchanged.
    if (indexed instanceof SimpleProperty2 ||
      indexed instanceof ListProperty ||
      indexed instanceof MasterProperty2) {
      ProjectCommand.toRootModel(indexed);
      model = project.getVariableTracker().getObjectOfType(indexed.getId(), IndexedModelItem.class);
    }

    return model;
  }

  @Override
  public void execute() {
    final Project project = getProjectModel();
    final IndexedModelItem candidate = project.getVariableTracker()
      .getObjectOfType(getUuidParam("propertyUUID"), IndexedModelItem.class);

    if (candidate != null) {
      IndexedModelItem model = resolveProperty(candidate, getProjectModel());
      JsonObject json = getJsonObjectParam("data");

      if (parseFields(json)) {
        if (json.has("index")) {
          model.setIndex(this.index);
        }

        if (model instanceof ValueProperty) {
          ValueProperty valueProperty = (ValueProperty) model;

          // The type is set before the value, so the translatable check below sees the new type.
          if (this.valueType != null) {
            valueProperty.setValueType(this.valueType);
          }

          if (this.value != null) {
            // A translatable constant is stored as a translation for the project language instead
            // of replacing the plain value.
            if (valueProperty.isTranslatable()
              && valueProperty.getValueType() == ValueSource.CONSTANT) {
              valueProperty.putTranslation(
                getProjectModel().getProjectLanguage(), this.value);
            } else {
              valueProperty.setValue(this.value);
            }
          }

          // If property has an image value, register as IMAGE lock.
          if (valueProperty.getValueType().equals(ValueSource.IMAGE)) {
            project.getLockTracker().setResource(valueProperty.getId(),
              valueProperty.getValue());
          }
        }

        if (model instanceof MasterProperty) {
          MasterProperty slaves = (MasterProperty) model;
          JsonObject rep = new JsonObject();
          // The reply reports the slave state, so the client learns how the change affected it.
          rep.addProperty("slavesAreDisabled", slaves.isSlavesAreDisabled());
          putData(rep, new ExclusionStrategy[0]);
        }

        // Every successful update enables the model, whether or not any field changed.
        model.setEnabled(true);

        // Refresh the dataset of known settings.
        if (DatasetHelper.isKnownSetting(model)) {
          DatasetHelper.refreshDatasetOf(project, model);
        }

        succeed();
      } else {
        fail(400);
      }
    } else {
      // An unknown property UUID is treated as a bad request.
      fail(400);
    }
  }

  @Override
  public void rollback() {
  }
}
