package com.dravera.visu.logic.commands.application;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for kendo culture files in kendo cultures library directory
 */
class KendoCultureFileFilter implements FileFilter {
    /**
     * The owner is stored but accept never reads it.
     */
    final KendoCultureListCommand owner;

    KendoCultureFileFilter(KendoCultureListCommand owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File path) {
        // The name must match the whole pattern, so a file name with extra text before or after is
        // skipped.
        return path.isFile() && path.getName().matches(KendoCultureListCommand.KENDO_CULTURE_PATTERN);
    }
}
