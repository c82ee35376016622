package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.TreeSet;
import java.util.UUID;

/**
 * A template.
 *
 */
public final class TemplateMargins extends AbstractScreen {

    /**
     * The object type of this implementation.
     */
    protected static final VisuObjectType TYPE = VisuObjectType.TEMPLATE;

    /**
     * The name of the JSON field which contains the upper margin.
     */
    public static final String TOP_KEY = "top";

    /**
     * The name of the JSON field which contains the lower margin.
     */
    public static final String BOTTOM_KEY = "bottom";

    /**
     * The name of the JSON field which contains the left margin.
     */
    public static final String LEFT_KEY = "left";

    /**
     * The name of the JSON field which contains the right margin.
     */
    public static final String RIGHT_KEY = "right";

    /**
     * The default size of the lower margin in rows.
     */
    public static final int DEFAULT_BOTTOM = 2;

    /**
     * The default size of the upper margin in rows.
     */
    public static final int DEFAULT_TOP = 0;

    /**
     * The default with of the left margin in columns.
     */
    public static final int DEFAULT_LEFT = 0;

    /**
     * The default with of the right margin in columns.
     */
    public static final int DEFAULT_RIGHT = 0;

    /**
     * Id of the validation entry raised by isValid when the margins leave no visible area.
     */
    protected static final String AREA_VALIDATION_ID = "area_validation";

    /**
     * Margins are in grid cells: top and bottom count rows, left and right count columns.
     */
    private int top;
    private int bottom;

    private int left;
    private int right;

    /**
     * Constructs an empty template.
     */
    protected TemplateMargins() {
        // Margins stay 0 here; readFields is expected to set them from JSON.
        super(TYPE);
    }

    /**
     * Constructs a template with all fields set.
     *
     * @param name
     *            name
     * @param uuid
     *            UUID
     */
    protected TemplateMargins(final String name, final UUID uuid) {
        // New templates start with the default margins, so only the bottom margin of 2 rows is
        // non-zero.
        super(TYPE, name, uuid);
        setTop(DEFAULT_TOP);
        setBottom(DEFAULT_BOTTOM);
        setLeft(DEFAULT_LEFT);
        setRight(DEFAULT_RIGHT);
    }

    public int getTop() {
        return this.top;
    }

    public void setTop(final int top) {
        this.top = top;
    }

    public int getBottom() {
        return this.bottom;
    }

    public void setBottom(final int bottom) {
        this.bottom = bottom;
    }

    public int getLeft() {
        return this.left;
    }

    public void setLeft(final int left) {
        this.left = left;
    }

    public int getRight() {
        return this.right;
    }

    public void setRight(final int right) {
        this.right = right;
    }

    /**
     * Adds a tile to the template.
     *
     * The tile is placed on the first free position of the frame around the inner region of the template.
     *
     * {@inheritDoc}
     *
     */
    @Override
    public void addTile(final Tile tile) {
        // Positions in "free" are skipped when placing: every occupied cell and every inner cell.
        Project project = VisuUtils.toProject(this);
        TreeSet<GridPosition> used = getOccupiedPositions();

        // Frame and inner positions are computed from the current display size, so they change if
        // the display is resized.
        TreeSet<GridPosition> frame = borderPositions(project);
        TreeSet<GridPosition> inner = innerPositions();

        TreeSet<GridPosition> free = new TreeSet<>();
        free.addAll(used);
        free.addAll(inner);

        // If no frame position accepts the tile, placement falls back to the screen's own
        // placement rule.
        if (!tryPlaceTile(frame, free, tile, project)) {
            placeTile(tile);
        }
        super.addTile(tile);
    }

    /**
     * Returns all positions on the frame of the template.
     *
     * @param project
     *            the project the tile is to be added to
     * @return the positions
     */
    protected TreeSet<GridPosition> borderPositions(final Project project) {
        // A TreeSet removes duplicates, so corner cells shared by a row band and a column band
        // appear once.
        TreeSet<GridPosition> result = new TreeSet<>();

        DisplayElement display = project.getDisplay();

        // Margins are capped at the display size, so the loops never produce a position outside
        // the grid even for oversized margins.
        int top = Math.min(this.top, display.getRows());
        int bottom = Math.min(this.bottom, display.getRows());

        int left = Math.min(this.left, display.getColumns());
        int right = Math.min(this.right, display.getColumns());

        // With 10 columns, 6 rows, top 1 and bottom 2, this adds row 0 and rows 5 and 4 for every
        // column.
        for (int i = 0; i <= display.getColumns() - 1; i++) {
            for (int j = 0; j < top; j++) {
                result.add(new GridPosition(i, j));
            }
            for (int j = display.getRows() - 1; j >= display.getRows() - bottom; j--) {
                result.add(new GridPosition(i, j));
            }
        }

        // Left and right column bands cover every row, including the rows already added by the top
        // and bottom bands.
        for (int j = 0; j <= display.getRows() - 1; j++) {
            for (int i = 0; i < left; i++) {
                result.add(new GridPosition(i, j));
            }
            for (int i = display.getColumns() - 1; i >= display.getColumns() - right; i--) {
                result.add(new GridPosition(i, j));
            }
        }

        return result;
    }

    /**
     * Returns all positions on the inner of the template.
     *
     * @return the positions
     */
    protected TreeSet<GridPosition> innerPositions() {
        TreeSet<GridPosition> result = new TreeSet<>();

        DisplayElement display = VisuUtils.toProject(this).getDisplay();

        // Margins are not capped here; if top + bottom is at least the row count, the loop runs
        // zero times and the set is empty.
        for (int j = 0 + top; j < display.getRows() - bottom; j++) {
            for (int i = 0 + left; i < display.getColumns() - right; i++) {
                result.add(new GridPosition(i, j));
            }
        }

        return result;
    }

    /**
     * Tries to place the given tile on the frame.
     *
     * @param frame
     *            all positions on the frame
     * @param free
     *            all positions within the inner and all positions occupied by a tile
     * @param tile
     *            the tile to be placed
     * @param project
     *            the project the tile will be placed in
     * @return whether the tile has been placed successfully
     */
    protected boolean tryPlaceTile(final TreeSet<GridPosition> frame, final TreeSet<GridPosition> free, final Tile tile,
            final Project project) {
        // The frame is iterated in GridPosition order, row by row from the top-left, so the first
        // acceptable cell in that order wins.
        for (GridPosition p : frame) {
            if (!free.contains(p)) {
                tile.setRow(p.getRow());
                tile.setColumn(p.getColumn());
                // The tile's row and column are set before the check and are left at the last
                // tried cell if no cell fits.
                if (!isPlacementFree(tile, free, project, true)) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     *
     * Warning if there is no visible area on the screen.
     */
    @Override
    public boolean isValid() {
        boolean valid = super.isValid();

        Project project = VisuUtils.toProject(this);
        // Example: 8 rows with top 0 and bottom 2 leave 6 visible rows; with top 3 and bottom 5
        // nothing is visible and the warning is raised.
        boolean noVisibleArea = computeHeight(project) <= getTop() + getBottom()
                || computeWidth(project) <= getLeft() + getRight();
        // The result is the OR of the base validity and the value returned by updateValidation.
        valid |= updateValidation(AREA_VALIDATION_ID, noVisibleArea, Severity.WARNING, "noVisibleArea");

        return valid;
    }

    /**
     * {@inheritDoc}
     *
     * Also reads the fields of this template.
     */
    @Override
    protected void readFields(final JsonObject rootObject) throws ChainedException {
        super.readFields(rootObject);
        try {
            // All four margins must be present in the JSON; any missing one fails the whole read.
            setTop(JsonAccessor.getInt(rootObject, TOP_KEY));
            setBottom(JsonAccessor.getInt(rootObject, BOTTOM_KEY));
            setLeft(JsonAccessor.getInt(rootObject, LEFT_KEY));
            setRight(JsonAccessor.getInt(rootObject, RIGHT_KEY));
        } catch (FieldNotFoundException | ChainedException e) {
            // The full JSON object is included in the message to identify the failing entry.
            throw new ChainedException("Json can't be deserialized into this object. " + rootObject.toString(), e);
        }
    }

    @Override
    public String getFolderName() {
        return "templates";
    }
}
