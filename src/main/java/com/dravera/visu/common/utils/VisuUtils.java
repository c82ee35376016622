/*
 * Static helpers for the visualisation model: file-name constants and path builders under a
 * project folder, walks up the node tree to find a typed ancestor or to build a slash path, the
 * response JSON envelope, splash screen painting, and property definition lookup. Definition
 * lookup runs in a fixed order: applyDefinition calls collectAncestors to build a stack with the
 * topmost item on top, resolveDefinitionChain pops that stack while descending the tile's
 * definition tree, and any validation rules found are applied to the item. The path builders only
 * cache a path on a node without a parent, so paths of deeper nodes are rebuilt on each call.
 */
package com.dravera.visu.common.utils;

import com.google.gson.JsonObject;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.EResourceMappingException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.model.definitions.MasterPropertyDefinition;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.Variable;
import com.dravera.visu.model.model.VisuNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.SplashScreen;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import static com.dravera.visu.logic.controllers.DefinitionLoader.findDefinition;
import static com.dravera.visu.logic.enums.Operation.READ;
import static com.dravera.visu.model.enums.VisuObjectType.toLogicCategory;

public final class VisuUtils {

    public static final String DOWNLOAD_FOLDER = "download";
    public static final String SLASH = "/";
    public static final String VERSION = "1.0";
    public static final String PUSH_REQUEST_ID = "push";
    public static final String EXPORT_ZIP_NAME = "fqvnexport.zip";
    public static final String PROJECT_FILE = "project.vprg";
    public static final String PROJECT_FILE_V2 = "project.vprg2";
    public static final String RESOURCES_FOLDER = "resources";
    public static final String LANGUAGES_FOLDER = "languages";
    public static final String PROPERTIES_PATTERN = "%s.properties";

    private VisuUtils() {
    }

    public static UUID newUuid() {
        return UUID.randomUUID();
    }

    public static Project toProject(VisuNode node) {
        return castModel(node, Project.class);
    }

    /**
     * Climbs the parent chain from the given node until a node of the target type is found. The
     * node itself counts, and the result is null when the root is passed without a match.
     */
    public static <T extends VisuNode> T castModel(VisuNode node, Class<T> targetType) {
        if (node == null) {
            return targetType.cast(node);
        }
        if (targetType.isInstance(node)) {
            return targetType.cast(node);
        }
        return castModel(node.getParent(), targetType);
    }

    /**
     * Variables are delegated to buildNodePath, and a stored path wins. Otherwise the path is the
     * parent's path plus "/" plus this node's type key, such as "<parent path>/<category>/<id>".
     * Only a parentless node stores its computed path.
     */
    public static String buildModelPath(VisuNode modelObj) {
        if (modelObj instanceof Variable) {
            return buildNodePath((Variable) modelObj);
        }
        if (modelObj.getPath() != null) {
            return modelObj.getPath();
        }

        String path = buildTypeKey(modelObj);
        if (modelObj.getParent() != null) {
            return buildModelPath(modelObj.getParent())
                    + VisuUtils.SLASH
                    + path;
        }
        modelObj.setPath(path);
        return path;
    }

    /**
     * For a variable under container C, whose parent is G, the result is buildModelPath(G) + "/" +
     * the variable's type key, so C adds no segment. The path is stored only when there is no
     * grandparent.
     */
    public static String buildNodePath(Variable node) {
        if (node.getPath() != null) {
            return node.getPath();
        }

        String path = buildTypeKey(node);
        // A variable's path is built from its grandparent, skipping the direct container.
        if (node.getParent() != null && node.getParent().getParent() != null) {
            return buildModelPath(node.getParent().getParent())
                    + VisuUtils.SLASH
                    + path;
        }
        node.setPath(path);
        return path;
    }

    /**
     * Gives the lowercased logic category, a slash, then the id. A mapping failure is reported and
     * yields an empty string, which then stands as an empty segment in the joined path.
     */
    private static String buildTypeKey(VisuNode modelObj) {
        ResourceType type;
        try {
            type = toLogicCategory(modelObj.getType());
            return type.toString().toLowerCase() + SLASH + modelObj.getId().toString();
        } catch (EResourceMappingException e) {
            ExceptionReporter.reportException(e);
        }
        return "";
    }

    /**
     * Produces
     * {"header":{"resource":...,"method":...,"version":"1.0","request_id":"push","status":...}}
     * with the resource and method lowercased. "data" is added only when dataNode is non-null.
     */
    public static String buildResponseJson(String typeContainer, int statusCode, JsonObject dataNode) {
        JsonObject obj = new JsonObject();
        JsonObject headerNode = new JsonObject();
        headerNode.addProperty("resource", typeContainer.toLowerCase());
        headerNode.addProperty("method", READ.toString().toLowerCase());
        headerNode.addProperty("version", VERSION);
        headerNode.addProperty("request_id", PUSH_REQUEST_ID);
        headerNode.addProperty("status", new Integer(statusCode));

        obj.add("header", headerNode);
        if (dataNode != null) {
            obj.add("data", dataNode);
        }
        return obj.toString();
    }

    /**
     * Build type and version are joined directly, with no separator.
     */
    public static String getConfigDirectory() {
        return ConfigFileConstants.getBuildType() + ConfigFileConstants.getBuildVersion();
    }

    /**
     * An empty project name is returned unchanged instead of becoming a path that starts with a
     * separator.
     */
    public static String getExportZipPath(String projectFileName) {
        return projectFileName.isEmpty() ? projectFileName : projectFileName + File.separator + EXPORT_ZIP_NAME;
    }

    public static String getProjectFilePath(String projectFileName) {
        return projectFileName + File.separator + PROJECT_FILE;
    }

    /**
     * Gives <project>/download/project.vprg, the same file ProjectArchive.exportProject writes.
     */
    public static String getDownloadProjectPath(String projectFileName) {
        return projectFileName + File.separator + DOWNLOAD_FOLDER + File.separator + PROJECT_FILE;
    }

    /**
     * The trailing separator allows a file name to be appended directly.
     */
    public static String getDownloadDirectory(String projectFileName) {
        return projectFileName + File.separator + DOWNLOAD_FOLDER + File.separator;
    }

    public static String getResourcesPath(String projectFileName) {
        return projectFileName + File.separator + RESOURCES_FOLDER;
    }

    public static String getLanguagesPath(String projectFileName) {
        return projectFileName + File.separator + LANGUAGES_FOLDER;
    }

    /**
     * Closes the splash screen
     */
    public static void closeSplashScreen() {
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible()) {
            splash.close();
        }
    }

    /**
     * Builds the application version and copyright and paints it over the splash
     *
     *
     * @param version application version.
     */
    public static void paintSplashVersion(String version) {
        final SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            Dimension size = splash.getSize();
            int h = size.height;
            int w = size.width;

            // Background rectangle behind the version info
            Rectangle2D.Double signRect
                    = new Rectangle2D.Double(15, h * 0.88, w * 0.45, 32);

            // this is the entire drawing surface
            Graphics2D g = splash.createGraphics();

            // The box starts 15 px from the left at 88% of the splash height, is 45% of its width
            // wide and 32 px tall. On a 400x300 splash that is y=264 and width 180.
            g.setFont(new Font("SansSerif", Font.BOLD, 9));
            g.setPaint(Color.WHITE);
            g.fill(signRect);

            // gray for text
            g.setPaint(Color.GRAY);
            g.drawString("Version " + version, (int) (signRect.getX() + 10), (int) (signRect.getY() + 15));

            g.drawString(
                    LocaleManager.translate("visu.about.copyright"),
                    (int) (signRect.getX() + 10),
                    (int) (signRect.getY() + 25)
            );

            // Drawing on the splash graphics shows nothing until update is called.
            splash.update();
        }
    }

    /**
     * Resolves the property definition hierarchy for an indexed model item by
     * walking the ancestor stack in top-down order and traversing the definition
     * tree. Returns the leaf property definition, or null.
     */
    public static PropertyDefinition resolveDefinitionChain(
            Stack<IndexedModelItem> ancestors,
            TileDefinition tileDefinition,
            Map<String, ViewDefinition> viewMap) {
        // This is the caller's stack, not a copy, so it is empty when the method returns.
        Stack<IndexedModelItem> stack = ancestors;
        List<PropertyDefinition> levelDefs = tileDefinition.getPropertyDefinitions();
        PropertyDefinition current = null;

        // The first pop, the topmost ancestor, is looked up among the tile's own property
        // definitions. Each later pop descends from the current definition, and a type with no
        // case leaves current as it is while the rest are popped.
        while (!stack.isEmpty()) {
            IndexedModelItem ancestor = stack.pop();
            if (current != null) {
                switch (current.getPropertyType()) {
                    case MASTER:
                        // A master definition's children are its slave properties, matched against
                        // the next ancestor.
                        var master = (MasterPropertyDefinition) current;
                        current = findDefinition(master.getSlaveProperties(), ancestor);
                        break;
                    case TABLE:
                        // A table consumes two items: the popped one (the row) is skipped, and the
                        // following one is matched against the properties of the view named by the
                        // table's schema. With nothing left to pop, the table definition itself is
                        // returned.
                        if (!stack.isEmpty()) {
                            IndexedModelItem field = stack.pop();
                            var table = (TablePropertyDefinition) current;
                            ViewDefinition view = viewMap.get(table.getSchema());
                            current = findDefinition(view.getProperties(), field);
                        }
                        break;
                }
            } else {
                current = findDefinition(levelDefs, ancestor);
            }
        }
        return current;
    }

    /**
     * Walks from the given indexed item up to the Tile node and pushes
     * each {@link IndexedModelItem} onto a stack, so that popping yields
     * the topmost ancestor first.
     *
     * @param indexedChild the starting node (pushed first).
     * @return a {@link Stack} of {@link IndexedModelItem} ancestors,
     *         starting node at the bottom.
     */
    public static Stack<IndexedModelItem> collectAncestors(IndexedModelItem indexedChild) {
        Stack<IndexedModelItem> ancestors = new Stack<>();
        VisuNode temp = indexedChild;
        if (indexedChild != null) {
            // The starting item is pushed first, so it is popped last.
            ancestors.push(indexedChild);
        }
        // The test runs after each step up, so every IndexedModelItem between the start and the
        // Tile is pushed, leaving the topmost one on top.
        while (!(temp instanceof Tile)) {
            temp = temp.getParent();
            if (temp instanceof IndexedModelItem) {
                ancestors.push((IndexedModelItem) temp);
            }
        }
        return ancestors;
    }

    /**
     * Resolves the property definition for the given indexed model item
     * by walking the definition hierarchy and attaches any validation
     * definitions found.
     *
     * @param indexedModel the node for which validations are resolved.
     */
    public static void applyDefinition(IndexedModelItem indexedModel, TileDefinition tileDefinition, Map<String, ViewDefinition> viewMap) {
        Stack<IndexedModelItem> ancestors = collectAncestors(indexedModel);

        PropertyDefinition propertyDefinition = resolveDefinitionChain(ancestors,
                tileDefinition, viewMap);

        // Rules are applied only when a definition was found and it carries a validation list.
        if (propertyDefinition != null && propertyDefinition.getValidationDefinitions() != null) {
            indexedModel.applyRules(propertyDefinition.getValidationDefinitions());
        }
    }

    /**
     * Capitalizes the first character of the given string.
     *
     * @param string the input string (may be null or empty).
     * @return the string with its first letter uppercased,
     *         or the original value if null/empty.
     */
    public static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return string;
        }
        // For example, "name" becomes "Name"; only the first character changes.
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }
}
