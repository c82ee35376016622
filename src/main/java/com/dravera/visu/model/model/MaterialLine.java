/*
 * Builds a bill of materials for a project and prices it. collect counts tiles by tile type across
 * all screens and templates and emits one BLOCK line per type, priced from the controller's tile
 * settings. It then appends one SCREEN line for the screen count at DEFAULT_SCREEN_COST. totalCost
 * sums cost times count over those lines.
 */
package com.dravera.visu.model.model;

import com.dravera.visu.logic.controllers.ProjectController;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MaterialLine {
    final String name;
    final int count;
    final int cost;
    final ItemType itemType;

    public static final int DEFAULT_SCREEN_COST = 10;

    public MaterialLine(String name, int count, int cost, ItemType itemType) {
        // A null name becomes empty; the SCREEN line is built this way.
        this.name = name == null ? "" : name;
        this.count = count;
        this.cost = cost;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getCost() {
        return cost;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public static int totalCost(Project project, ProjectController projectController) {
        int totalCost = 0;

        // Recomputes collect on each call. Example: 3 tiles of a type costing 5, plus 2 screens at
        // 10, gives 15 + 20 = 35.
        for (MaterialLine materialLine : collect(project, projectController)) {
            totalCost += materialLine.cost * materialLine.count;
        }

        return totalCost;
    }

    public static List<MaterialLine> collect(Project project, ProjectController projectController) {
        Map<String, Integer> templateMap = new HashMap<>();

        countItems(project.getScreens(), templateMap);
        // Template tiles are added to the same per-type totals, but templates do not add to the
        // SCREEN line.
        countItems(project.getTemplates(), templateMap);

        List<MaterialLine> itemList = new LinkedList<>();
        // Iterates in HashMap order, so block lines come in no fixed order; the SCREEN line is
        // always last.
        for (Map.Entry<String, Integer> e : templateMap.entrySet()) {
            itemList.add(new MaterialLine(e.getKey(), e.getValue(), getBlockCost(projectController, e.getKey()), ItemType.BLOCK));
        }
        itemList.add(new MaterialLine(null, project.getScreens().size(), DEFAULT_SCREEN_COST, ItemType.SCREEN));

        return itemList;
    }

    private static void countItems(Collection<? extends AbstractScreen> collection, Map<String, Integer> templateMap) {
        for (AbstractScreen screen : collection) {
            for (Tile tile : screen.getTiles()) {
                Integer count = templateMap.get(tile.getTileType());
                // The first sighting of a tile type starts from zero.
                if (count == null) count = 0;
                templateMap.put(tile.getTileType(), new Integer(count + 1));
            }
        }
    }

    /**
     * Expects a tile definition for every tile type in use.
     */
    private static int getBlockCost(ProjectController projectController, String tileType) {
        return projectController.getSettings().getTile(tileType).getPasUnits();
    }
}
