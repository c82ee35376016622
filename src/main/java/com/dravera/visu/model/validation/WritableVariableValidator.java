package com.dravera.visu.model.validation;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.SystemVariable;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.TypedElement;
import com.dravera.visu.model.model.ValueProperty;
import com.dravera.visu.model.model.VisuContainer;
import com.dravera.visu.model.model.VisuNode;

import java.util.Stack;

/**
 * validates that the variable connected to the value property is a writable variable
 */
public class WritableVariableValidator extends Validator {
  private final String[] propertyPath;
  private boolean isWriteSystemVariableError = false;

  public WritableVariableValidator(final String propertyPathName) {
    // A null or blank path disables the path check, so write access is always evaluated.
    if (propertyPathName == null || propertyPathName.trim().length() == 0) {
      propertyPath = null;
    } else {
      propertyPath = propertyPathName.split("\\.");
    }
  }

  @Override
  public Severity getSeverity() {
    return Severity.ERROR;
  }

  @Override
  public String getKey() {
    // The key depends on the outcome of the last isValid call, so it must be read after
    // validating.
    return isWriteSystemVariableError ? "systemVariableNotWritable" : "deviceVariableNotWritable";
  }

  @Override
  public boolean isValid(final IndexedModelItem modelItem) {
    // The flag is reset on each call so that a previous system-variable failure does not change
    // the key for other items.
    isWriteSystemVariableError = false;
    if (!(modelItem instanceof ValueProperty)) {
      return true;
    }
    final ValueProperty currentValueProperty = (ValueProperty) modelItem;

    if (currentValueProperty.getValueType().equals(ValueSource.CONSTANT)) {
      return true;
    }
    // The container is the enclosing Tile, and the path in isPathValueTrue is resolved from it.
    VisuContainer visuContainer = VisuUtils.castModel(modelItem, Tile.class);

    boolean isWritable = true;

    if (propertyPath != null) {
      //without a path, write access is always evaluated
      //use the property to select the value which decides whether write access should be evaluated
      isWritable = isPathValueTrue(visuContainer, propertyPath);
    }

    if (isWritable) {
      final TypedElement variable = VisuUtils.toProject((VisuNode) modelItem).getVariableByName(currentValueProperty.getValue());
      // System variables are always reported as not writable.
      if (variable != null && variable instanceof SystemVariable) {
        isWriteSystemVariableError = true;
        return false;//since it is a system variable
      } else if (variable != null && variable.getFqn().trim().length() > 0) {
        //look up the path of the fqn, if there is one check whether it is writable
        final Stack pathStack = VisuUtils.toProject((VisuNode) modelItem).getGraphHelper().findPath(variable.getFqn());
        // A variable whose fully qualified name has no path in the model tree is accepted.
        if (pathStack != null) {
          return NodePaths.isWritable(pathStack);
        }
      }
    }
    return true;
  }

  /**
   * check if following the path in different properties at the end the false/true of the property is set to true
   */
  public static boolean isPathValueTrue(final VisuContainer visuContainer, final String[] propertyPath) {
    VisuContainer currentContainer = visuContainer;

    final int n = propertyPath.length - 1;
    for (int i = 0; i < n; ++i) {
      currentContainer = (VisuContainer) currentContainer.getElementByName(propertyPath[i]);
    }

    final ValueProperty lastProperty = (ValueProperty) currentContainer.getElementByName(propertyPath[propertyPath.length - 1]);

    final Boolean readOnly = new Boolean(lastProperty.getValue());

    return readOnly;
  }
}
