/*
 * Brings a project up to version 3 in two phases. When its JSON is loaded, it writes
 * password-change and user-overwrite flags and enables the node. When the project element is
 * checked, it sets the version, adds default system variables, then numbers each screen.
 */
package com.dravera.visu.model.model.migrators.v2;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;

import java.util.HashMap;
import java.util.Map;

/**
 * Add another project property to be able to change your own password, a property to enable overwriting existing user accounts
 * and refresh to be compliant with new version tag.
 *
 */
public class PasswordSettingsMigrator extends BaseMigrator {

  @Override
  public void onJsonLoaded(final JsonObject jsonObject, final VisuNode visuNode) {
    setPasswordDefaults(jsonObject, visuNode);
  }

  private static void setPasswordDefaults(final JsonObject jsonObject, final VisuNode visuNode) {
    // Gson's addProperty replaces any existing member, so earlier values of both flags are
    // overwritten with true and false.
    jsonObject.addProperty("passwordChangeEnabled", new Boolean(true));
    jsonObject.addProperty("overwriteUsersEnabled", new Boolean(false));

    visuNode.setEnabled(true);
  }

  @Override
  public void onElementChecked(final ModelItem element, final DefinitionLoader definitionLoader) {
    // Only project elements are expected here; any other type fails the cast.
    final Project project = (Project) element;
    ensureThreeLevels(project);
    refreshAll(project);
    numberItems(project);
  }

  private static void numberItems(final Project project) {
    // Numbers follow screen order and start at 1, so three screens get "1", "2" and "3".
    int i = 1;
    final Map<String, String> _screenNumbers = new HashMap<>();
    for (final Object obj : project.getScreens().toArray()) {
      final String _number = Integer.toString(i);
      final Page _page = (Page) obj;
      _screenNumbers.put(_page.getName(), _number);
      _page.getProperties(_number);
      _page.setEnabled(true);
      ++i;
    }

  }

  private static void refreshAll(final Project project) {
    project.addDefaultSystemVariables();
  }

  private static void ensureThreeLevels(final Project project) {
    // Projects already at version 3 are left untouched and not re-enabled.
    if (3 != project.getProjectVersion()) {
      project.setProjectVersion(3);
      project.setEnabled(true);
    }
  }
}
