package com.dravera.visu.common.utils;

import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuContainer;
import com.dravera.visu.model.model.VisuNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides a method to removed not recognized elements from the application model tree.
 *
 */
public final class ModelCleaner {

    /**
     * Clean the project model tree of all the children elements that are not present as viewChildren of the parent element in the definition schema.
     *
     * @param project
     *            Project to be cleaned of all no longer used elements
     * @param loader
     *            Definition from which the updatedly defined elements come from
     */
    public static void cleanModelTree(final Project project, final DefinitionLoader loader) {
        Map<String, ViewDefinition> definitionSchemas = loader.getSchemas();
        for (AbstractScreen screen : project.getScreens()) {
            cleanElements(loader, definitionSchemas, screen);
        }
        for (AbstractScreen screen : project.getTemplates()) {
            cleanElements(loader, definitionSchemas, screen);
        }
    }

    private static void cleanElements(final DefinitionLoader loader, final Map<String, ViewDefinition> definitionSchemas, final AbstractScreen screen) {
        for (Tile tile : screen.getTiles()) {
            TileDefinition tileDefinition = loader.getTile(tile.getTileType());
            cleanRecursively(tile, tileDefinition, definitionSchemas);
        }
    }

    private static void cleanRecursively(final VisuContainer container, final TileDefinition definition, final Map<String, ViewDefinition> definitionSchemas) {
        // The collection is read before removal and still iterated after it, so the recursion
        // depends on what getElements returns at this point.
        Collection<IndexedModelItem> elements = container.getElements();
        // Children of this container are removed before the walk goes deeper, so a removed subtree
        // is not checked.
        removeUnmatchedChildren(container, definition, definitionSchemas);
        for (IndexedModelItem child : elements) {
            if (child instanceof VisuContainer) {
                // The tile's definition is passed down unchanged, so every nested element is
                // checked against the same tile definition.
                cleanRecursively((VisuContainer) child, definition, definitionSchemas);
            }
        }
    }

    private static void removeUnmatchedChildren(final VisuContainer container, final TileDefinition definition, final Map<String, ViewDefinition> definitionSchemas) {
        // A set keeps a child listed as both duplicate and unmatched from being removed twice.
        Collection<VisuNode> elementsToRemove = new HashSet<>();
        collectDuplicateNames(container, elementsToRemove);
        collectUnmatched(container, elementsToRemove, definition, definitionSchemas);
        for (VisuNode element : elementsToRemove) {
            System.out.println("Remove child: " + element.getName());
            container.removeChild(element);
        }
    }

    private static void collectUnmatched(final VisuContainer container, final Collection<VisuNode> elementsToRemove, final TileDefinition definition, final Map<String, ViewDefinition> definitionSchemas) {
        for (IndexedModelItem child : container.getElements()) {
            // for every child that don't match
            if (VisuUtils.resolveDefinitionChain(VisuUtils.collectAncestors(child), definition, definitionSchemas) == null) {
                // A child is dropped when no definition matches its chain of ancestors.
                elementsToRemove.add(child);
            }
        }
    }

    private static void collectDuplicateNames(final VisuContainer container, final Collection<VisuNode> elementsToRemove) {
        // duplicates with different ID's, or children not found by their lower-case name
        for (VisuNode child : container.getChildren()) {
            if (!(child instanceof IndexedModelItem)) {
                continue;
            }
            String elementName = child.getName().toLowerCase();
            // Lookup is by the lower-cased name; a child is dropped when that name points to
            // another element or to none, so children whose names are not lower case are removed.
            if (container.getElementByName(elementName) != null && container.getElementByName(elementName).getId() != child.getId()) {
                elementsToRemove.add(child);
            } else if (container.getElementByName(elementName) == null) {
                elementsToRemove.add(child);
            }
        }
    }

    /**
     * Checks if there are no elements which have the same case-sensitive name.
     *
     * @param project
     *            PASvisu project with the model.
     * @param container
     *            container to be checked for duplicate names.
     * @throws CorruptedFileException
     *             if this function finds a series of model elements where there have the same case-sensitive name.
     */
    public static void checkUniqueNames(final Project project, final VisuNode container) throws CorruptedFileException {
        Map<VisuObjectType, ArrayList<String>> children = new LinkedHashMap<>();
        for (VisuNode node : container.getChildren()) {
            // Checks depth first, so a duplicate deep in the tree is reported before the rest of
            // this level.
            if (node.getChildren().size() > 0) {
                checkUniqueNames(project, node);
            }
            VisuObjectType type = node.getType();
            String name = node.getName();
            // Names only have to be unique within the same type among direct children, and
            // comparison is case sensitive.
            ArrayList<String> values = children.get(type);
            if (values == null) {
                values = new ArrayList<>();
            } else if (values.contains(name)) {
                throw new CorruptedFileException(project.getFileName());
            }
            values.add(name);
            children.put(type, values);
        }
    }

}
