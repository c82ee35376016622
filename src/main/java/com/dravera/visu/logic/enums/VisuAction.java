/*
 * Enumerates the actions the tool can perform, grouped by kind of work. Four predicates classify
 * each constant through a switch whose listed cases fall through to one return true, and a
 * constant that no switch names gets false. A new constant is therefore false for all four until
 * it is added to the relevant lists, whatever verb its name starts with.
 */
package com.dravera.visu.logic.enums;

public enum VisuAction {
    /**
     * CREATE_PROJECT matches no predicate and CREATE_USER only updates history; the template,
     * screen and tile creates also update licensing.
     */
    CREATE_PROJECT,
    CREATE_TEMPLATE,
    CREATE_SCREEN,
    CREATE_TILE,
    CREATE_PROPERTY,
    CREATE_VISU_VARIABLE,
    CREATE_USER,

    /**
     * Besides the two reads isSynchronous lists, nothing in this group matches any predicate.
     */
    READ_MRU,
    READ_PROJECT,
    READ_DISPLAYS,
    READ_DISPLAY,
    READ_TEMPLATES,
    READ_TEMPLATE,
    READ_SCREENS,
    READ_SCREEN,
    READ_TILES,
    READ_TILE,
    READ_PROPERTIES,
    READ_PROPERTY,
    READ_VISU_VARIABLES,
    READ_SYSTEM_VARIABLES,
    READ_VISU_VARIABLE,
    READ_USERS,
    READ_USER,
    READ_LANGUAGES,
    READ_DEVICES,
    READ_TILE_DEFINITIONS,
    READ_PROBLEMS,
    READ_BUILD_INFO,
    READ_PROJECT_DATASET_SUMMARY,
    READ_STATES,
    READ_STATE,
    READ_DATASETS,
    READ_DATASET,
    READ_TOOL_LIBRARY,

    /**
     * All but UPDATE_USER are synchronous and update history; UPDATE_USER only updates history.
     */
    UPDATE_PROJECT,
    UPDATE_DISPLAY,
    UPDATE_TEMPLATE,
    UPDATE_SCREEN,
    UPDATE_TILE,
    UPDATE_PROPERTY,
    UPDATE_VISU_VARIABLE,
    UPDATE_LANGUAGE,
    UPDATE_SYSTEM_VARIABLE,
    UPDATE_USER,

    /**
     * All of these update history and require a refresh, and all but DELETE_USER are synchronous;
     * only the template, screen and tile deletes update licensing.
     */
    DELETE_TEMPLATE,
    DELETE_SCREEN,
    DELETE_TILE,
    DELETE_PROPERTY,
    DELETE_VISU_VARIABLE,
    DELETE_USER,
    DELETE_LANGUAGE,

    /**
     * SAVEAS_PROJECT and REFRESH_VARIABLES are synchronous only; the rest of this group matches no
     * predicate.
     */
    SAVE_PROJECT,
    CLOSE_PROJECT,
    SAVEAS_PROJECT,
    REFRESH_VARIABLES,
    LOG_MESSAGE,
    VALIDATE_CONTROL_PROJECT,
    VALIDATE_PROJECT_DIRECTORY,
    VALIDATE_DIRECTORY,
    VALIDATE_SAVEAS_DIRECTORY,
    READ_USERS_DEFAULT_PROJECT_DIRECTORY,
    READ_NEW_PROJECT_NAME,
    READ_TOOL_LOCALE,
    UPDATE_TOOL_LOCALE,

    /**
     * COPY matches no predicate; CUT and PASTE are synchronous and update history and licensing,
     * and only CUT requires a refresh.
     */
    COPY,
    CUT,
    PASTE,

    /**
     * Only UPDATE_DOWNLOAD matches a predicate, namely updatesHistory.
     */
    CREATE_DOWNLOAD,
    READ_DOWNLOAD,
    UPDATE_DOWNLOAD,
    DELETE_DOWNLOAD,

    /**
     * Neither of these matches any predicate.
     */
    ADD_PROJECT,
    GET_FILTERED_VARIABLES,

    /**
     * READ_IMAGES matches nothing; the other three are synchronous and update history, and
     * DELETE_IMAGE also requires a refresh.
     */
    READ_IMAGES,
    CREATE_IMAGE,
    UPDATE_IMAGE,
    DELETE_IMAGE,

    /**
     * Only UPDATE_LICENSE_UNITS matches: it updates history and licensing but is not synchronous.
     */
    READ_LICENSES,
    UPDATE_LICENSE_UNITS,
    READ_LICENCE_PRICE_LIST,
    READ_LICENCE_HISTORY,
    READ_WIBU_ACCOUNTS,

    /**
     * From here on only IMPORT_LANGUAGE matches any predicate, being synchronous and updating
     * history.
     */
    SHOW_HELP_DIALOG,
    SHOW_README,

    OPEN_SAMPLE_PROJECT,

    IMPORT_LANGUAGE,
    EXPORT_LANGUAGE,

    READ_AVAILABLE_TOOL_LANGUAGES,

    READ_RESOURCE_PACK_LOG,

    SERVER_LICENSING_EXPORT,
    SERVER_LICENSING_IMPORT,

    READ_LOCALES,
    READ_COUNTRY_LOCALES,;


    /**
     * Includes READ_PROJECT, READ_SYSTEM_VARIABLES, SAVEAS_PROJECT and REFRESH_VARIABLES, which
     * updatesHistory does not list; user, download and license actions are absent here.
     */
    public boolean isSynchronous() {
        switch (this) {
            case UPDATE_PROJECT:
            case UPDATE_DISPLAY:
            case UPDATE_TEMPLATE:
            case UPDATE_SCREEN:
            case UPDATE_TILE:
            case UPDATE_PROPERTY:
            case UPDATE_VISU_VARIABLE:
            case UPDATE_SYSTEM_VARIABLE:
            case UPDATE_IMAGE:
            case UPDATE_LANGUAGE:

            case DELETE_TEMPLATE:
            case DELETE_SCREEN:
            case DELETE_VISU_VARIABLE:
            case DELETE_TILE:
            case DELETE_PROPERTY:
            case DELETE_IMAGE:
            case DELETE_LANGUAGE:

            case CREATE_TEMPLATE:
            case CREATE_SCREEN:
            case CREATE_TILE:
            case CREATE_PROPERTY:
            case CREATE_VISU_VARIABLE:
            case CREATE_IMAGE:

            case READ_PROJECT:
            case READ_SYSTEM_VARIABLES:

            case SAVEAS_PROJECT:
            case REFRESH_VARIABLES:
            case CUT:
            case PASTE:

            case IMPORT_LANGUAGE:

                return true;
        }

        return false;
    }

    /**
     * Differs from isSynchronous: adds the user, UPDATE_DOWNLOAD and UPDATE_LICENSE_UNITS actions
     * and omits the read, save-as and refresh actions.
     */
    public boolean updatesHistory() {
        switch (this) {
            case UPDATE_PROJECT:
            case UPDATE_DISPLAY:
            case UPDATE_TEMPLATE:
            case UPDATE_SCREEN:
            case UPDATE_TILE:
            case UPDATE_PROPERTY:
            case UPDATE_VISU_VARIABLE:
            case UPDATE_SYSTEM_VARIABLE:
            case UPDATE_IMAGE:
            case UPDATE_LANGUAGE:

            case DELETE_TEMPLATE:
            case DELETE_SCREEN:
            case DELETE_VISU_VARIABLE:
            case DELETE_TILE:
            case DELETE_PROPERTY:
            case DELETE_IMAGE:
            case DELETE_LANGUAGE:

            case CREATE_TEMPLATE:
            case CREATE_SCREEN:
            case CREATE_TILE:
            case CREATE_PROPERTY:
            case CREATE_VISU_VARIABLE:
            case CREATE_IMAGE:
            case CUT:
            case PASTE:
            case IMPORT_LANGUAGE:

            case CREATE_USER:
            case UPDATE_USER:
            case DELETE_USER:

            case UPDATE_DOWNLOAD:

            case UPDATE_LICENSE_UNITS:

                return true;
        }

        return false;
    }

    /**
     * Every action listed here is also listed in updatesHistory.
     */
    public boolean updatesLicense() {
        switch (this) {
            case CREATE_TEMPLATE:
            case CREATE_SCREEN:
            case CREATE_TILE:
            case DELETE_TEMPLATE:
            case DELETE_SCREEN:
            case DELETE_TILE:
            case CUT:
            case PASTE:

            case UPDATE_LICENSE_UNITS:

                return true;
        }
        return false;
    }

    /**
     * Every delete except DELETE_DOWNLOAD, plus CUT; each of them also appears in updatesHistory.
     */
    public boolean requiresRefresh() {
        switch (this) {
            case DELETE_TEMPLATE:
            case DELETE_SCREEN:
            case DELETE_VISU_VARIABLE:
            case DELETE_TILE:
            case DELETE_PROPERTY:
            case DELETE_IMAGE:
            case DELETE_LANGUAGE:
            case CUT:
            case DELETE_USER:
                return true;
        }
        return false;
    }



}
