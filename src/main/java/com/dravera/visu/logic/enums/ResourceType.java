package com.dravera.visu.logic.enums;

import com.dravera.visu.common.constants.ParameterKeys;

/**
 * The resource segments of a request path, such as "projects/<p>/screens/<s>". The parser finds a
 * type by its upper-cased segment, and routes use the lower-cased name. getKey() names the
 * parameter under which the parser stores the id that follows the segment.
 */
public enum ResourceType {
    PROJECTS(ParameterKeys.PROJECT_UUID),
    PROJECTDATASETSUMMARY(ParameterKeys.PROJECT_UUID),
    DISPLAYS(ParameterKeys.DISPLAY_UUID),
    TEMPLATES(ParameterKeys.CONTAINER_UUID),
    SCREENS(ParameterKeys.CONTAINER_UUID),
    TILES(ParameterKeys.TILE_UUID),
    PROPERTIES(ParameterKeys.PROPERTY_UUID),
    VARIABLES(ParameterKeys.VISU_VARIABLE_UUID),
    SYSTEMVARIABLES(ParameterKeys.SYSTEM_VARIABLE_UUID),
    USERS(ParameterKeys.USER_UUID),
    IMAGES(ParameterKeys.IMAGE_UUID),
    LANGUAGES(ParameterKeys.LANGUAGE_UUID),
    DOWNLOADS(ParameterKeys.DOWNLOAD_UUID),
    DATASETS(ParameterKeys.DATASET_UUID),
    SAMPLEPROJECT(ParameterKeys.SAMPLE_PROJECT),
    STATES(ParameterKeys.STATE_UUID),
    MRU(ParameterKeys.MRU_UUID),
    DEVICES,
    TILEDEFINITIONS,
    PROBLEMS,
    BUILDINFO,
    TOOLLIBRARY,
    LOG,
    CONTROLPROJECT,
    PROJECTDIRECTORY,
    DIRECTORY,
    PROJECTNAME,
    SAVEASDIRECTORY,
    USERSDEFAULTPROJECTDIRECTORY,
    TOOLLOCALE,
    LICENSES,
    LICENSEUNITS,
    LICENSING,
    WIBUACCOUNTS,
    PRICELIST,
    HISTORY,
    HELP,
    README,
    TOOLAVAILABLELANGUAGES,
    RESOURCEPACKLOG,
    SERVERLICENSING,
    LOCALES,
    COUNTRYLOCALES,
    SAVINGINDICATOR,
    SAVESTATUS,
    TRANSLATIONFILESSTATUS;

    private final String key;

    ResourceType() {
        this.key = name().toLowerCase();
    }

    ResourceType(String key) {
        this.key = key;
    }

    /**
     * @return the name of the parameter that holds the id following this segment
     */
    public String getKey() {
        return key;
    }
}
