/*
 * Mutable holder for project dataset figures: a total dataset size, per-dataset sizes and names
 * each carried as a single string, and a project variable count. Nothing here computes or checks
 * the values, so an unset string stays null and an unset int stays zero.
 */
package com.dravera.visu.model.model;

/**
 * Wrapper for {@link Project} dataset size informations.
 *
 */
public final class DatasetStatistics {
    private int datasetSize;
    private String individualDsSizes;
    private String individualDsNames;
    private int projectVariables;

    public int getDatasetSize() {
        return datasetSize;
    }

    public void setDatasetSize(int datasetSize) {
        this.datasetSize = datasetSize;
    }

    public String getIndividualDsSizes() {
        return individualDsSizes;
    }

    public void setIndividualDsSizes(String individualDsSizes) {
        this.individualDsSizes = individualDsSizes;
    }

    public String getIndividualDsNames() {
        return individualDsNames;
    }

    public void setIndividualDsNames(String individualDsNames) {
        this.individualDsNames = individualDsNames;
    }

    public int getProjectVariables() {
        return projectVariables;
    }

    public void setProjectVariables(int projectVariables) {
        this.projectVariables = projectVariables;
    }
}
