/*
 * Builds and refreshes project datasets from the settings stored on tiles. A tile counts as a
 * dataset tile only when its direct elements include both maxRecords and updateFrequency. Each
 * tile's dataset is keyed by a lowercase name built from the tile's name and id.
 * applyDatasetSettings parses the two numbers and turns each entry of the dataSources list into a
 * field, dropping blank names and repeated fqns, then numbers and sorts the fields before writing
 * everything to the dataset. loadDataset creates the dataset when absent, while updateDataset and
 * both refresh methods only look it up by name.
 */
package com.dravera.visu.logic.dataset;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.ValueType;
import com.dravera.visu.model.model.AbstractScreen;
import com.dravera.visu.model.model.Dataset;
import com.dravera.visu.model.model.DatasetField;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.Project;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.Variable;
import com.dravera.visu.model.model.VisuNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class DatasetHelper {
    static public final String MAX_RECORDS = "maxRecords";
    static public final String UPDATE_FREQUENCY = "updateFrequency";
    static public final String DATA_SOURCES = "dataSources";
    static public final String DATA_SOURCE = "dataSource";
    static public final String TYPE = "type";
    static public final String INDEX = "index";
    static public final String LENGTH = "length";

    /**
     * Only the direct elements are checked, and their order or repetition does not matter; both
     * names must be present for true.
     */
    static public boolean hasDatasetSettings(Tile dataset) {
        boolean max = false;
        boolean update = false;
        for (IndexedModelItem e : dataset.getElements()) {
            switch(e.getName()) {
                case MAX_RECORDS:
                    max = true;
                    break;
                case UPDATE_FREQUENCY:
                    update = true;
                    break;
            }
        }
        return max && update;
    }

    private static IndexedModelItem findDataSources(IndexedModelItem i) {
        VisuNode visuNode = i;
        // Walks up from the item itself and stops at the first ancestor that is not an
        // IndexedModelItem, so an entry nested at any depth under dataSources is found.
        while (visuNode != null && visuNode instanceof IndexedModelItem) {
            if (visuNode.getName().equals(DATA_SOURCES)) {
                return (IndexedModelItem) visuNode;
            }
            visuNode = visuNode.getParent();
        }
        return null;
    }

    private static Tile findOwningDataset(IndexedModelItem i) {
        // Starts at the parent and returns the nearest enclosing Tile, or null when none exists.
        VisuNode visuNode = i.getParent();
        while (visuNode != null) {
            if (visuNode instanceof Tile) {
                return (Tile) visuNode;
            }
            visuNode = visuNode.getParent();
        }
        return null;
    }

    public static boolean isKnownSetting(IndexedModelItem item) {
        switch (item.getName()) {
            case MAX_RECORDS:
            case DATA_SOURCES:
            case UPDATE_FREQUENCY:
                return true;
        }
        // Any item lying inside a dataSources list, such as a type or length entry, also counts as
        // a known setting.
        if (findDataSources(item) != null) {
            return true;
        }
        return false;
    }

    public static String datasetName(Tile tile) {
        // The whole string is lowercased, id included; a tile named "Pump" whose id prints as "7"
        // gives "pump_7_dataset".
        return (tile.getName() + "_" + tile.getId().toString() + "_dataset").toLowerCase();
    }

    public static void loadDataset(Project project, Tile tile) {
        applyDatasetSettings(project, project.getOrCreateDatasetByName(datasetName(tile)), tile);
    }

    public static void removeDataset(Project project, Tile tile) {
        project.removeDatasetByName(datasetName(tile));
    }

    public static void refreshValidDatasets(Project project) {
        ArrayList<AbstractScreen> displays = new ArrayList<>();
        displays.addAll(project.getScreens());
        displays.addAll(project.getTemplates());
        // Templates are scanned as well as screens, and only tiles passing hasDatasetSettings are
        // rebuilt.
        for (AbstractScreen display : displays) {
            for (Tile tile : display.getTiles()) {
                if (hasDatasetSettings(tile)) {
                    updateDataset(project, tile);
                }
            }
        }
    }

    public static void refreshDatasetOf(Project project, IndexedModelItem i) {
        Tile dataset = findOwningDataset(i);
        updateDataset(project, dataset);
    }

    public static void applyDatasetSettings(Project project, Dataset dataset, Tile tile) {
        // These defaults apply when the tile lacks the setting; a non-numeric value makes parseInt
        // throw NumberFormatException.
        int maxRecords = 1;
        int updateFrequency = 1000;
        ArrayList<DatasetField> sources = new ArrayList<>();

        for (IndexedModelItem e : tile.getElements()) {
            if (e instanceof SimpleProperty) {
                SimpleProperty p = (SimpleProperty) e;
                switch(e.getName()) {
                    case MAX_RECORDS:
                        maxRecords = Integer.parseInt(p.getValue());
                        break;
                    case UPDATE_FREQUENCY:
                        updateFrequency = Integer.parseInt(p.getValue());
                        break;
                }
            } else if (e instanceof SchemaListProperty) {
                if (DATA_SOURCES.equals(e.getName())) {
                    collectDataSources(project, (SchemaListProperty) e, sources);
                    // The sort runs after collectDataSources has assigned indices in list order,
                    // so the final order comes from IndexComparator.
                    Collections.sort(sources, new IndexComparator());
                }
            }
        }

        dataset.setUpdateFrequency(updateFrequency);
        dataset.setMaxRecords(maxRecords);
        dataset.setFields(sources);
    }

    private static void collectDataSources(Project project, SchemaListProperty sot, ArrayList<DatasetField> sources) {
        // Duplicates are tracked by fqn within a single call. Because every unresolved name gets
        // the same fqn, only the first unresolved source in a list is kept.
        HashSet<String> seen = new HashSet<>();
        for (IndexedModelItem e : sot.getElements()) {
            if (e instanceof SchemaListProperty) {
                DatasetField test = createDataSource(project, (SchemaListProperty) e);
                if (test != null && !seen.contains(test.getFqn())  ) {
                    sources.add(test);
                    seen.add(test.getFqn());
                }
            }
        }
        // Numbering runs over the whole shared list, so fields collected from an earlier
        // dataSources list are renumbered together with the new ones, starting at 0.
        int index = 0;
        for (DatasetField source : sources) {
            source.setIndex(index++);
        }
    }

    public static void updateDataset(Project project, Tile dataset) {
        applyDatasetSettings(project, project.getDatasetByName(datasetName(dataset)), dataset);
    }

    private static DatasetField createDataSource(Project project, SchemaListProperty sot) {
        DatasetField source = new DatasetField();
        // A new id is generated on every rebuild, so field ids change on each refresh.
        source.setId(VisuUtils.newUuid());
        // NUMBER is kept when no type entry exists; an unknown type name makes valueOf throw
        // IllegalArgumentException.
        source.setFieldType(ValueType.NUMBER);
        for(IndexedModelItem property : sot.getElements()) {
            if (property instanceof SimpleProperty) {
                SimpleProperty p = (SimpleProperty) property;
                switch (p.getName()) {
                    case TYPE:
                        source.setFieldType(ValueType.valueOf(p.getValue()));
                        break;
                    case LENGTH:
                        source.setLength(Integer.parseInt(p.getValue()));
                        break;
                    case DATA_SOURCE:
                        source.setName(p.getValue());
                        // The fqn is resolved here from the name just set, so the order of entries
                        // within the source does not matter.
                        Variable variable = project.getVariablesContainer().getVariableByName(source.getName());
                        source.setFqn(variable != null ? variable.getFqn() : "");
                        break;
                }
            }
        }
        // Sources with a missing, empty or whitespace-padded name, such as " temp", yield null and
        // are skipped by the caller.
        return isNotBlank(source.getName()) ? source : null;
    }

    // Non-empty and without leading or trailing whitespace.
    private static boolean isNotBlank(String value) {
        if ( value == null || value.length() == 0 ) {
            return false;
        }
        // Trimming only removes the ends, so "a b" passes while "a b " fails.
        if (value.length() != value.trim().length()) {
            return false;
        }
        return true;
    }
}
