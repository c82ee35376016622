/*
 * Models a screen: its background and layout settings, its comment, and the tiles placed on it.
 * Tiles are stored twice, in the inherited child list and in a lower-cased name index, and
 * addChild and removeChild update both so that name and UUID lookups agree. placeTile finds a free
 * grid spot for a tile by scanning the project display row by row against the cells that existing
 * tiles already cover. isValid adds a check that a named background image exists in the project.
 * readFields restores every setting from JSON and registers the background image with the
 * project's lock tracker.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public abstract class AbstractScreen extends FileModelItem {

    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    public static final String KEY_BACKGROUND_IMAGE = "backgroundImage";
    public static final String KEY_RESIZE_TO_FIT = "resizeToFit";
    public static final String KEY_MAINTAIN_ASPECT_RATIO = "maintainAspectRatio";
    public static final String KEY_TRANSPARENT_BACKGROUND_COLOR = "transparentBackgroundColor";
    public static final String KEY_COMMENT = "comment";
    public static final String DEFAULT_BACKGROUND_COLOR = "#FFFFFF";
    public static final String UNDERSCORE = "_";
    /**
     * A distinct String instance rather than a literal, so compare it with equals, not ==.
     */
    public static final String EMPTY_STRING = new String();
    public static final boolean DEFAULT_RESIZE_TO_FIT = true;
    public static final boolean DEFAULT_MAINTAIN_ASPECT_RATIO = false;
    public static final boolean DEFAULT_TRANSPARENT_BACKGROUND_COLOR = true;
    public static final String DEFAULT_COMMENT = new String();
    protected static final String BACKGROUND_IMAGE_VALIDATION_ID = "background_image_validation";
    private static final String PROPERTY_NAME_KEY = "propertyName";
    protected static final String COLON = ":";

    private String backgroundColor;
    private String backgroundImage;
    private boolean resizeToFit;
    private boolean maintainAspectRatio;
    private boolean transparentBackgroundColor;
    private String comment;

    /**
     * Keyed by lower-cased tile name, which makes name lookups case-insensitive. Names that differ
     * only in case share one key.
     */
    private final transient Map<String, Tile> tiles;
    /**
     * Fixed at 10 by both constructors. placeTile and the bounds check use the project display's
     * row count instead.
     */
    private final transient int rowCount;

    /**
     * Leaves every setting at its Java default (null or false) for readFields to fill.
     */
    protected AbstractScreen(VisuObjectType objectType) {
        super(objectType);
        tiles = new LinkedHashMap<>();
        rowCount = 10;
    }

    /**
     * Builds a new screen with the DEFAULT_ values and no background image.
     */
    protected AbstractScreen(VisuObjectType objectType, String title, UUID uuid) {
        super(objectType, title, uuid);
        tiles = new LinkedHashMap<>();
        rowCount = 10;
        setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        setBackgroundImage(EMPTY_STRING);
        setResizeToFit(DEFAULT_RESIZE_TO_FIT);
        setMaintainAspectRatio(DEFAULT_MAINTAIN_ASPECT_RATIO);
        setTransparentBackgroundColor(DEFAULT_TRANSPARENT_BACKGROUND_COLOR);
        setComment(DEFAULT_COMMENT);
    }

    /**
     * Decided by node type only: any tile is accepted and any other type is refused.
     */
    @Override
    public boolean hasChild(VisuNode item) {
        switch (item.getType()) {
            case TILE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Non-tile nodes are ignored silently. For tiles the inherited child list is updated first,
     * then the name index.
     */
    @Override
    public final void addChild(VisuNode item) {
        switch (item.getType()) {
            case TILE:
                super.addChild(item);
                tiles.put((item.getName()).toLowerCase(), (Tile) item);
                break;
            default:
                break;
        }
    }

    /**
     * The index entry is looked up by the tile's current name, lower-cased.
     */
    @Override
    public final void removeChild(VisuNode item) {
        switch (item.getType()) {
            case TILE:
                super.removeChild(item);
                tiles.remove((item.getName()).toLowerCase());
                break;
            default:
                break;
        }
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public boolean getResizeToFit() {
        return resizeToFit;
    }

    public void setResizeToFit(boolean resizeToFit) {
        this.resizeToFit = resizeToFit;
    }

    public boolean getMaintainAspectRatio() {
        return maintainAspectRatio;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public boolean getTransparentBackgroundColor() {
        return transparentBackgroundColor;
    }

    public void setTransparentBackgroundColor(boolean transparentBackgroundColor) {
        this.transparentBackgroundColor = transparentBackgroundColor;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRowCount(){
        return rowCount;
    };

    /**
     * A read-only view over the live index, so later additions and removals show through it.
     */
    public final Collection<Tile> getTiles() {
        return Collections.unmodifiableCollection(tiles.values());
    }

    /**
     * Returns null when no child has this UUID or when that child is not a tile.
     */
    public final Tile getTileByUuid(UUID tileUuid) {
        VisuNode visuNode = findChild(tileUuid);
        return (visuNode != null) && visuNode.getType().equals(Tile.TILE_TYPE) ? (Tile) visuNode : null;
    }

    /**
     * A null name throws NullPointerException from toLowerCase.
     */
    public final Tile getTileByName(String tileName) {
        return tiles.get((tileName).toLowerCase());
    }

    public final boolean isTileNameAvailable(String tileName) {
        return !tiles.containsKey((tileName).toLowerCase());
    }

    /**
     * A trailing underscore-and-digits suffix is dropped before calling ModelItem.uniqueName, so
     * Gauge_3 starts again from Gauge. Both branches in effect pass strippedName, because it
     * equals baseName when nothing was stripped. The existing names compared against are the
     * lower-cased index keys.
     */
    public String makeUniqueTileName(String baseName) {

        String uniqueNameForTile = "";

        String strippedName = stripNumericSuffix(baseName);

        if (strippedName.equals(baseName)) {
            uniqueNameForTile = ModelItem.uniqueName(baseName, tiles.keySet());
        } else {
            uniqueNameForTile = ModelItem.uniqueName(strippedName, tiles.keySet());
        }

        return uniqueNameForTile;
    }

    /**
     * Scans back over trailing digits and removes them together with an underscore just before
     * them. For example, Tile_12 becomes Tile, and _5 becomes the empty string. Tile12, Tile_ and
     * 123 stay unchanged: the first has no underscore, the second no digits, and the third nothing
     * before its digits.
     */
    public static String stripNumericSuffix(String input) {

        String result = input;
        int pos = input.length();
        while (pos > 0 && Character.isDigit(input.charAt(pos - 1))) {
            pos -= 1;
        }

        // pos below the length means at least one digit was found, and pos above zero means there
        // is a character before the digits to test for the underscore.
        if (pos > 0 && !(pos == input.length()) && input.substring(pos - 1, pos).equals(UNDERSCORE)) {
            result = input.substring(0, pos - 1);
        }

        return result;

    }

    /**
     * The name is su made unique against existing names. Row and column are used as given, with
     * none of placeTile's search for a free spot.
     */
    public final Tile createTile(int row, int column, TileDefinition definition, Map<String, ViewDefinition> viewDefinitions, String su) {
        Tile tile = new Tile(ModelItem.uniqueName(su, tiles.keySet()), VisuUtils.newUuid(), row, column, definition, viewDefinitions, VisuUtils.toProject(this));
        addTile(tile);
        return tile;
    }

    public void addTile(Tile tile) {
        addChild(tile);

    }

    /**
     * Does nothing when no tile matches.
     */
    public final void removeTileByUuid(UUID tileUuid) {
        Tile tile = getTileByUuid(tileUuid);
        if (tile != null) {
            removeChild(tile);
        }
    }

    public final void removeTileByName(String tileName) {
        Tile tile = getTileByName(tileName);
        if (tile != null) {
            removeChild(tile);
        }
    }

    /**
     * Moves the tile by setting its row and column. The first pass tries rows 0 to display height
     * minus one and requires the tile to fit inside the display. If nothing fits, the second pass
     * starts again at row 0 with no bounds check and keeps adding rows; past the last occupied row
     * it succeeds at column 0, provided the display has at least one column. Occupied cells are
     * collected once before scanning, so if the tile is already on this screen its own cells count
     * as taken.
     */
    public void placeTile(Tile tile) {

        Project project = VisuUtils.toProject(this);

        boolean placementInvalid = true; // Ensure loop at least runs once
        TreeSet<GridPosition> occupiedGridPositions = getOccupiedPositions();

        // First attempt
        int n = 0;
        while (placementInvalid && (n < computeHeight(project))) {
            // Example: on a 4-column display with a 3-wide tile at row 0, column 0, a 2-wide tile
            // fails in row 0 at columns 0 to 2 by overlap and at column 3 by bounds, then lands at
            // row 1, column 0.
            placementInvalid = tryPlaceInRow(tile, project, n, occupiedGridPositions, true);
            n += 1;
        }

        // Second attempt
        if (placementInvalid) {
            n = 0;
            while (placementInvalid) {
                placementInvalid = tryPlaceInRow(tile, project, n, occupiedGridPositions, false);
                n += 1;
            }
        }

    }

    /**
     * Union of the cells covered by every tile in the index.
     */
    protected TreeSet<GridPosition> getOccupiedPositions() {
        TreeSet<GridPosition> result = new TreeSet<GridPosition>();
        for (Tile t : tiles.values()) {
            result.addAll(getTilePositions(t));
        }
        return result;
    }

    /**
     * Cells run from the tile's row and column, down by its height and right by its width. A tile
     * of zero width or height covers no cells and so always counts as free.
     */
    protected static TreeSet<GridPosition> getTilePositions(Tile tile) {

        TreeSet<GridPosition> result = new TreeSet<GridPosition>();

        for (int rowIncrement = 0; rowIncrement < tile.getHeight(); rowIncrement++) {
            for (int colIncrement = 0; colIncrement < tile.getWidth(); colIncrement++) {
                // GridPosition takes the column first, then the row.
                result.add(new GridPosition(tile.getColumn() + colIncrement, tile.getRow() + rowIncrement));
            }
        }

        return result;

    }

    /**
     * Returns true when no column in the row worked, the inverse of success. The tile is left at
     * the first free column, or at the last column tried when none was free.
     */
    protected boolean tryPlaceInRow(Tile tile, Project project, int row, TreeSet<GridPosition> occupiedGridPositions, boolean doBoundsCheck) {

        boolean placementInvalid = true;

        for (int col = 0; (col < computeWidth(project)) && placementInvalid; col++) {
            tile.setColumn(col);
            tile.setRow(row);
            if (isPlacementFree(tile, occupiedGridPositions, project, doBoundsCheck)) {
                placementInvalid = false;
            }
        }

        return placementInvalid;

    }

    /**
     * With doBoundsCheck false, only overlap with occupied cells can make the spot unusable.
     */
    protected boolean isPlacementFree(Tile newTile, TreeSet<GridPosition> occupiedGridPositions, Project project, boolean doBoundsCheck) {
        TreeSet<GridPosition> newTileGridPositions = new TreeSet<GridPosition>();
        boolean result = true;

        newTileGridPositions = getTilePositions(newTile);

        // checks if all Tile positions are within the bounds of the display (column / row exceed the number of columns / rows)
        if (doBoundsCheck) {
            result = isWithinBounds(newTileGridPositions, project);
        }

        if (result) {
            // Checks if any Tile position exists in the GridPosition collection (another Tile already exists at this position)
            for (GridPosition gp : newTileGridPositions) {
                if (occupiedGridPositions.contains(gp)) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * A cell fits when its zero-based row is below the display's row count and its column is below
     * the column count. With 3 rows, row 2 passes and row 3 fails.
     */
    protected boolean isWithinBounds(TreeSet<GridPosition> newTileGridPositions, Project project) {

        boolean result = true;

        for (GridPosition gp : newTileGridPositions) {
            int maxRow = gp.getRow();
            int maxColumn = gp.getColumn();

            if ((maxRow + 1 > computeHeight(project) || (maxColumn + 1 > computeWidth(project)))) {
                result = false;
                break;
            }

        }

        return result;
    }

    /**
     * Overridable hook for the grid width, read from the project's display. computeHeight does the
     * same for rows.
     */
    protected int computeWidth(Project project) {
        return project.getDisplay().getColumns();
    }

    protected int computeHeight(Project project) {
        return project.getDisplay().getRows();
    }

    /**
     * Combines the inherited result with the background image check. An empty image name always
     * passes, and a non-empty one must name an image in the project.
     */
    @Override
    public boolean isValid() {
        boolean hasErrors = super.isValid();

        boolean backgroundImageExists = true;

        if (!getBackgroundImage().isEmpty() && VisuUtils.toProject(this).getImageByName(getBackgroundImage()) == null) {
            backgroundImageExists = false;
        }

        Map<String, String> bundleParameters = new HashMap<>();
        Map<String, String> errorParameters = new HashMap<>();

        bundleParameters.put("imageName", getBackgroundImage());
        errorParameters.put(PROPERTY_NAME_KEY, KEY_BACKGROUND_IMAGE);

        // The non-short-circuit | makes updateValidation run even when the inherited check already
        // returned true, so this validation entry is always refreshed.
        hasErrors = hasErrors | updateValidation(BACKGROUND_IMAGE_VALIDATION_ID, KEY_BACKGROUND_IMAGE, !backgroundImageExists, Severity.ERROR, "imageDoesNotExist", errorParameters, bundleParameters);

        return hasErrors;
    }

    /**
     * Every setting is read from its key. A FieldNotFoundException or ChainedException from any
     * read is wrapped again together with the full JSON text.
     */
    @Override
    protected void readFields(JsonObject jsonObject) throws ChainedException {
        super.readFields(jsonObject);
        try {
            String backgroundColor = JsonAccessor.getString(jsonObject, KEY_BACKGROUND_COLOR);
            setBackgroundColor(backgroundColor);
            String backgroundImage = JsonAccessor.getString(jsonObject, KEY_BACKGROUND_IMAGE);
            setBackgroundImage(backgroundImage);
            boolean resizeToFitBool = JsonAccessor.getBoolean(jsonObject, KEY_RESIZE_TO_FIT);
            setResizeToFit(resizeToFitBool);
            boolean maintainAspectRatioBool = JsonAccessor.getBoolean(jsonObject, KEY_MAINTAIN_ASPECT_RATIO);
            setMaintainAspectRatio(maintainAspectRatioBool);
            boolean transparentBackgroundColorBool = JsonAccessor.getBoolean(jsonObject, KEY_TRANSPARENT_BACKGROUND_COLOR);
            setTransparentBackgroundColor(transparentBackgroundColorBool);
            String comment = JsonAccessor.getString(jsonObject, KEY_COMMENT);
            setComment(comment);

            // Registers the background image under this item's id with the project's lock tracker.
            // This step is skipped when the screen has no project yet.
            Project project = VisuUtils.toProject(this);
            if (project != null) {
                project.getLockTracker().setResource(getId(), getBackgroundImage());
            }

        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + jsonObject.toString(), e);
        }
    }

}
