package com.dravera.visu.model.model;

/**
 * A position on the grid.
 *
 */
public class GridPosition implements Comparable {

    private final int column;
    private final int row;

    public GridPosition(final int column, final int row) {
        super();
        this.column = column;
        this.row = row;
    }

    protected int getColumn() {
        return this.column;
    }

    protected int getRow() {
        return this.row;
    }

    /**
     * Compares two positions on the screen.
     *
     * @param other
     *            the other position to be compared
     * @return whether the object occurs before (-1), after (1) or at the same position (0) as the other object.
     */
    public int compareToPosition(final GridPosition other) {
        // Positions are ordered row by row, then by column within a row.
        if ((getColumn() == other.getColumn()) && (getRow() == other.getRow())) {
            return 0;
        } else if (getRow() < other.getRow()) {
            return -1;
        } else if ((getRow() == other.getRow()) && (getColumn() < other.getColumn())) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Calls {@link #compareToPosition(GridPosition)}.
     *
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final Object other) {
        // Comparing with an object that is not a GridPosition throws ClassCastException.
        return compareToPosition((GridPosition) other);
    }
}
