/*
 * Brings a project up to the current format. At JSON load it writes four project settings with
 * fixed defaults. At model check it runs these steps in a fixed order: add a license if none is
 * set, set the project version to 3, clear the pushed and unpushed images of ExitButton tiles on
 * screens and templates, call addDefaultSystemVariables, and number the screens from 1.
 */
package com.dravera.visu.model.model.migrators.v1;

import com.google.gson.JsonObject;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.ModelItem;
import com.dravera.visu.model.model.Page;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.SimpleProperty2;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuNode;
import com.dravera.visu.model.model.migrators.BaseMigrator;
import com.dravera.visu.logic.commands.project.ProjectCommand;

import java.util.HashMap;
import java.util.Map;

public class ProjectDefaultsMigrator extends BaseMigrator {

    private static final String pushedImageKey = "pushedImage";

    private static final String unPushedImageKey = "unPushedImage";
    private static final String exitButtonTypeName = "ExitButton";

    public ProjectDefaultsMigrator() {
    }

    @Override
    public void onJsonLoaded(JsonObject jsonObject, VisuNode visuNode) {
        addProjectDefaults(jsonObject, visuNode);
    }

    private static void addProjectDefaults(JsonObject jsonObject, VisuNode visuNode) {
        // These are written without checking for existing values. JsonObject replaces any entry
        // under the same key, so stored settings are reset: timeout 0, password change on,
        // overwriting users off.
        jsonObject.addProperty("projectLoginTimeout", new Integer(0));
        jsonObject.addProperty("projectTimeoutFallbackPage", Project.DEFAULT_FALLBACK_PAGE);
        jsonObject.addProperty("passwordChangeEnabled", Boolean.valueOf(true));
        jsonObject.addProperty("overwriteUsersEnabled", Boolean.valueOf(false));
        visuNode.setEnabled(true);
    }

    @Override
    public void onElementChecked(ModelItem element, DefinitionLoader definitionLoader) {
        Project project = (Project) element;

        ensureStartPage(project);

        ensureDefaultMode(project);

        clearExitButtonImages(project);
        resetProjectState(project);
        renumberScreenPages(project);
    }

    /**
     * Screens are copied to an array and each is cast to Page, so every screen must be a Page. In
     * iteration order three pages get "1", "2" and "3" passed to getProperties. Each page gets
     * setEnabled(true) whether or not anything differed.
     */
    private static void renumberScreenPages(Project project) {
        Map<String, String> newScreenProperties = new HashMap<>();
        int count = 1;

        Object[] screenArray = project.getScreens().toArray();
        for (Object currentObject : screenArray) {
            String currentCount = Integer.toString(count++);
            Page page = (Page) currentObject;
            newScreenProperties.put(page.getName(), currentCount);
            page.getProperties(currentCount);
            page.setEnabled(true);
        }

    }

    private static void resetProjectState(Project project) {
        project.addDefaultSystemVariables();
    }

    private static void ensureDefaultMode(Project project) {
        // Any version other than 3, lower or higher, is set to 3. A project already at 3 is left
        // untouched.
        if (3 != project.getProjectVersion()) {
            project.setProjectVersion(3);
            project.setEnabled(true);
        }
    }

    private static void ensureStartPage(Project project) {
        // A license is added only when none is set, so an existing license is kept.
        if (project.getLicense() == null) {
            project.addLicense();
            project.setEnabled(true);
        }
    }

    private static void clearExitButtonImages(Project project) {

        for (AbstractScreen screen : project.getScreens()) {
            clearScreenExitImages(screen);
        }

        for (AbstractScreen screen : project.getTemplates()) {
            clearScreenExitImages(screen);
        }
    }

    private static void clearScreenExitImages(AbstractScreen screen) {
        String newValue = "";

        // Only tiles whose type is exactly ExitButton are changed. The instanceof checks also
        // reject null, so a tile missing an image element skips that element. setEnabled(true) is
        // called on the tile, not on the property.
        for (Tile tile : screen.getTiles()) {
            if (tile.getTileType().equals(exitButtonTypeName)) {
                IndexedModelItem unPushedImageElement = tile.getElementByName(unPushedImageKey);
                if (unPushedImageElement instanceof SimpleProperty2) {
                    ((SimpleProperty) ProjectCommand.toRootModel(unPushedImageElement)).setValue(newValue);
                    tile.setEnabled(true);
                }
                IndexedModelItem pushedImageElement = tile.getElementByName(pushedImageKey);
                if (pushedImageElement instanceof SimpleProperty2) {
                    ((SimpleProperty) ProjectCommand.toRootModel(pushedImageElement)).setValue(newValue);
                    tile.setEnabled(true);
                }
            }
        }

    }
}
