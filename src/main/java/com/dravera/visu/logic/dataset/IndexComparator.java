/*
 * Orders DatasetField objects by ascending index; the raw Comparator casts both arguments, so any
 * other type throws ClassCastException.
 */
package com.dravera.visu.logic.dataset;

import com.dravera.visu.model.model.DatasetField;

import java.util.Comparator;

final class IndexComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareByIndex((DatasetField) a, (DatasetField) b);
    }

    public int compareByIndex(DatasetField a, DatasetField b) {
        return a.getIndex()<b.getIndex()?-1:a.getIndex() > b.getIndex()?1:0;
    }
}
