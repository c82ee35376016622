package com.dravera.visu.logic.comms;

import com.dravera.visu.logic.enums.Operation;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a key made of the operation name followed by a resource path template to the action that
 * serves it. Keys are built by plain concatenation, so an operation name and path must line up
 * exactly, including case.
 */
public final class ActionRouter {
	private final Map<String, VisuAction> actions = new HashMap<String, VisuAction>();
	
	/**
	 * Stands for one path segment such as an id. Every registered key and every normalizing
	 * pattern contains this literal text, so incoming routes must use it in the same positions to
	 * be found.
	 */
	protected final static String PARAM_PLACEHOLDER = "<param>";
	
	/**
	 * Regex suffix for zero or more "/properties/<param>" pairs. The angle brackets and slashes
	 * are not regex metacharacters, so the placeholder matches literally; the trailing star also
	 * makes an empty tail match.
	 */
	private final static String PROPERTIES_TAIL_PATTERN = "(/properties/"+PARAM_PLACEHOLDER+")*";
	
	/**
	 * Regex suffix for zero or more "/<param>/properties" pairs, used after a path that already
	 * ends in "properties". For a path ending in ".../properties", the same path followed by
	 * "/<param>/properties/<param>/properties" still matches.
	 */
	private final static String PARAM_PROPERTIES_PATTERN = "(/"+PARAM_PLACEHOLDER+"/properties)*";
	
	/**
	 * Path segments come from the enum constant's toString in lower case, so renaming a
	 * ResourceType constant silently changes every route built from it.
	 */
	private final static String MRU_PATH = "/"+ResourceType.MRU.toString().toLowerCase();
	
	private final static String PROJECTS_PATH = "/"+ ResourceType.PROJECTS.toString().toLowerCase();
	
	private final static String PROJECT_PATH = PROJECTS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String DISPLAYS_PATH = PROJECT_PATH+"/"+ResourceType.DISPLAYS.toString().toLowerCase();
	
	private final static String DISPLAY_PATH = DISPLAYS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String TEMPLATES_PATH = PROJECT_PATH+"/"+ResourceType.TEMPLATES.toString().toLowerCase();
	
	private final static String TEMPLATE_PATH = TEMPLATES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String SCREENS_PATH = PROJECT_PATH+"/"+ResourceType.SCREENS.toString().toLowerCase();
	
	private final static String SCREEN_PATH = SCREENS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String LANGUAGES_PATH = PROJECT_PATH+"/"+ResourceType.LANGUAGES.toString().toLowerCase();
	
	private final static String LANGUAGE_PATH = LANGUAGES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String USERS_PATH = PROJECT_PATH+"/"+ResourceType.USERS.toString().toLowerCase();
	
	private final static String USER_PATH = USERS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String TEMPLATE_TILES_PATH = TEMPLATE_PATH+"/"+ResourceType.TILES.toString().toLowerCase();
	
	protected final static String TEMPLATE_TILE_PATH = TEMPLATE_TILES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String SCREEN_TILES_PATH = SCREEN_PATH+"/"+ResourceType.TILES.toString().toLowerCase();
	
	protected final static String SCREEN_TILE_PATH = SCREEN_TILES_PATH+"/"+PARAM_PLACEHOLDER;
	
	/**
	 * Built on the template tile path only; screen tiles have their own property chain below, and
	 * routes for one never match keys of the other.
	 */
	protected final static String TILE_PROPERTIES_PATH = TEMPLATE_TILE_PATH+"/"+ResourceType.PROPERTIES.toString().toLowerCase();
	
	protected final static String TILE_PROPERTY_PATH = TILE_PROPERTIES_PATH+"/"+PARAM_PLACEHOLDER;
	
	protected final static String PROPERTY_PROPERTIES_PATH = TILE_PROPERTY_PATH+"/"+ResourceType.PROPERTIES.toString().toLowerCase();
	
	protected final static String PROPERTY_PROPERTY_PATH = PROPERTY_PROPERTIES_PATH+"/"+PARAM_PLACEHOLDER;
	
	protected final static String SCREEN_TILE_PROPERTIES_PATH = SCREEN_TILE_PATH+"/"+ResourceType.PROPERTIES.toString().toLowerCase();
	
	protected final static String SCREEN_TILE_PROPERTY_PATH = SCREEN_TILE_PROPERTIES_PATH+"/"+PARAM_PLACEHOLDER;
	
	protected final static String SCREEN_TILE_PROPERTY_PROPERTIES_PATH = SCREEN_TILE_PROPERTY_PATH+"/"+ResourceType.PROPERTIES.toString().toLowerCase();
	
	protected final static String SCREEN_TILE_PROPERTY_PROPERTY_PATH = SCREEN_TILE_PROPERTY_PROPERTIES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String VARIABLES_PATH = PROJECT_PATH+"/"+ResourceType.VARIABLES.toString().toLowerCase();
	
	private final static String VARIABLE_PATH = VARIABLES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String SYSTEM_VARIABLES_PATH = PROJECT_PATH+"/"+ResourceType.SYSTEMVARIABLES.toString().toLowerCase();
	
	private final static String SYSTEM_VARIABLE_PATH = SYSTEM_VARIABLES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private final static String DEVICES_PATH = PROJECT_PATH+"/"+ResourceType.DEVICES.toString().toLowerCase();
	
	private final static String TILE_DEFINITIONS_PATH = "/"+ResourceType.TILEDEFINITIONS.toString().toLowerCase();
	
	private final static String PROBLEMS_PATH = PROJECT_PATH+"/"+ResourceType.PROBLEMS.toString().toLowerCase();
	
	private final static String BUILD_INFO_PATH = "/"+ResourceType.BUILDINFO.toString().toLowerCase();

	private final static String PROJECT_DATASET_SUMMARY_PATH = "/"+ResourceType.PROJECTDATASETSUMMARY.toString().toLowerCase() + "/" +PARAM_PLACEHOLDER;
	
	private final static String TOOL_LIBRARY_PATH = "/"+ResourceType.TOOLLIBRARY.toString().toLowerCase();
	
	private final static String LOG_PATH = "/"+ResourceType.LOG.toString().toLowerCase();
	
	private final static String CONTROL_PROJECT_PATH = "/"+ResourceType.CONTROLPROJECT.toString().toLowerCase();
	
	private final static String PROJECT_DIRECTORY_PATH = "/"+ResourceType.PROJECTDIRECTORY.toString().toLowerCase();
	
	private final static String DIRECTORY_PATH = "/"+ResourceType.DIRECTORY.toString().toLowerCase();
	
	private static final String PROJECT_NAME_PATH = "/"+ResourceType.PROJECTNAME.toString().toLowerCase();
	
	private static final String SAVEAS_DIRECTORY_PATH="/"+ResourceType.SAVEASDIRECTORY.toString().toLowerCase();
	
	private static final String USERS_DEFAULT_PROJECT_DIRECTORY_PATH="/"+ResourceType.USERSDEFAULTPROJECTDIRECTORY.toString().toLowerCase();
	
	private static final String TOOL_LOCALE_PATH = "/"+ResourceType.TOOLLOCALE.toString().toLowerCase();
	
	private static final String DOWNLOADS_PATH = PROJECT_PATH+"/"+ResourceType.DOWNLOADS.toString().toLowerCase();

	private static final String DOWNLOAD_PATH = DOWNLOADS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private static final String STATES_PATH = "/"+ResourceType.STATES.toString().toLowerCase();
	
	private static final String STATE_PATH = STATES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private static final String DATASETS_PATH = PROJECT_PATH+"/"+ResourceType.DATASETS.toString().toLowerCase();
	
	private static final String DATASET_PATH = DATASETS_PATH+"/"+PARAM_PLACEHOLDER;
	
	private static final String IMAGES_PATH = PROJECT_PATH+"/"+ResourceType.IMAGES.toString().toLowerCase();
	
	private static final String IMAGE_PATH = IMAGES_PATH+"/"+PARAM_PLACEHOLDER;
	
	private static final String LICENSES_PATH = PROJECT_PATH+"/"+ResourceType.LICENSES.toString().toLowerCase();
	
	private static final String LICENSE_UNITS_PATH = PROJECT_PATH+"/"+ResourceType.LICENSEUNITS.toString().toLowerCase();

	private static final String LICENSING_WIBU_ACCOUNTS_PATH = "/"+ResourceType.LICENSING.toString().toLowerCase()+"/"+ResourceType.WIBUACCOUNTS.toString().toLowerCase();

	private static final String LICENSING_PRICE_LIST_PATH = "/"+ResourceType.LICENSING.toString().toLowerCase()+"/"+ResourceType.PRICELIST.toString().toLowerCase();

	private static final String LICENSING_HISTORY_PATH = "/"+ResourceType.LICENSING.toString().toLowerCase()+"/"+ResourceType.HISTORY.toString().toLowerCase();
	
	private static final String HELP_PATH = "/"+ResourceType.HELP.toString().toLowerCase();
	
	private static final String README_PATH = "/"+ResourceType.README.toString().toLowerCase();
	
	private static final String SAMPLE_PROJECT_PATH = "/"+ResourceType.SAMPLEPROJECT.toString().toLowerCase()+"/"+PARAM_PLACEHOLDER;
	
	private static final String TOOL_AVAILABLE_LANGUAGES_PATH = "/"+ResourceType.TOOLAVAILABLELANGUAGES.toString().toLowerCase();
	
	private static final String RESOURCE_PACK_LOG_PATH = "/"+ResourceType.RESOURCEPACKLOG.toString().toLowerCase();

	private static final String SERVER_LICENSING_PATH = "/"+ResourceType.SERVERLICENSING.toString().toLowerCase();
	
	private static final String LOCALES_PATH = "/"+ResourceType.LOCALES.toString().toLowerCase();
	
	private static final String COUNTRY_LOCALES_PATH = "/"+ResourceType.COUNTRYLOCALES.toString().toLowerCase();
	
	/**
	 * The only place the table is filled, so the map is complete before getInstance returns it and
	 * is never changed afterwards.
	 */
	private ActionRouter() {
		registerActions();
	}
	
	private static ActionRouter instance;
	
	/**
	 * Lazy creation with no synchronization: two threads calling this first at the same time can
	 * each build an instance. Each instance holds the same table, so lookups agree.
	 */
	public static ActionRouter getInstance() {
		if(instance == null) {
			instance = new ActionRouter();
		}
		return instance;
	}
	
	/**
	 * A later put with the same key replaces the earlier value, so each operation and path pair
	 * must appear at most once or the earlier action is lost.
	 */
	private void registerActions() {
		/**
		 * CREATE
		 */
		actions.put(Operation.CREATE.toString()+PROJECTS_PATH, VisuAction.CREATE_PROJECT);
		actions.put(Operation.CREATE.toString()+TEMPLATES_PATH, VisuAction.CREATE_TEMPLATE);
		actions.put(Operation.CREATE.toString()+SCREENS_PATH, VisuAction.CREATE_SCREEN);
		actions.put(Operation.CREATE.toString()+USERS_PATH, VisuAction.CREATE_USER);
		actions.put(Operation.CREATE.toString()+TEMPLATE_TILES_PATH, VisuAction.CREATE_TILE);
		// Template and screen tiles share one action; the action itself has to tell them apart
		// from the route.
		actions.put(Operation.CREATE.toString()+SCREEN_TILES_PATH, VisuAction.CREATE_TILE);
		actions.put(Operation.CREATE.toString()+PROPERTY_PROPERTIES_PATH, VisuAction.CREATE_PROPERTY);
		actions.put(Operation.CREATE.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH, VisuAction.CREATE_PROPERTY);
		actions.put(Operation.CREATE.toString()+VARIABLES_PATH, VisuAction.CREATE_VISU_VARIABLE);
		actions.put(Operation.CREATE.toString()+IMAGES_PATH, VisuAction.CREATE_IMAGE);
		/**
		 * READ
		 */
		actions.put(Operation.READ.toString()+MRU_PATH, VisuAction.READ_MRU);
		actions.put(Operation.READ.toString()+PROJECT_PATH, VisuAction.READ_PROJECT);
		actions.put(Operation.READ.toString()+DISPLAYS_PATH, VisuAction.READ_DISPLAYS);
		actions.put(Operation.READ.toString()+DISPLAY_PATH, VisuAction.READ_DISPLAY);
		actions.put(Operation.READ.toString()+TEMPLATES_PATH, VisuAction.READ_TEMPLATES);
		actions.put(Operation.READ.toString()+TEMPLATE_PATH, VisuAction.READ_TEMPLATE);
		actions.put(Operation.READ.toString()+SCREENS_PATH, VisuAction.READ_SCREENS);
		actions.put(Operation.READ.toString()+SCREEN_PATH, VisuAction.READ_SCREEN);
		actions.put(Operation.READ.toString()+TEMPLATE_TILES_PATH, VisuAction.READ_TILES);
		actions.put(Operation.READ.toString()+TEMPLATE_TILE_PATH, VisuAction.READ_TILE);
		actions.put(Operation.READ.toString()+SCREEN_TILES_PATH, VisuAction.READ_TILES);
		actions.put(Operation.READ.toString()+SCREEN_TILE_PATH, VisuAction.READ_TILE);
		actions.put(Operation.READ.toString()+TILE_PROPERTIES_PATH, VisuAction.READ_PROPERTIES);
		actions.put(Operation.READ.toString()+TILE_PROPERTY_PATH, VisuAction.READ_PROPERTY);
		actions.put(Operation.READ.toString()+SCREEN_TILE_PROPERTIES_PATH, VisuAction.READ_PROPERTIES);
		actions.put(Operation.READ.toString()+SCREEN_TILE_PROPERTY_PATH, VisuAction.READ_PROPERTY);
		actions.put(Operation.READ.toString()+VARIABLES_PATH, VisuAction.READ_VISU_VARIABLES);
		actions.put(Operation.READ.toString()+VARIABLE_PATH, VisuAction.READ_VISU_VARIABLE);
		actions.put(Operation.READ.toString()+SYSTEM_VARIABLES_PATH, VisuAction.READ_SYSTEM_VARIABLES);
		actions.put(Operation.READ.toString()+USERS_PATH, VisuAction.READ_USERS);
		actions.put(Operation.READ.toString()+USER_PATH, VisuAction.READ_USER);
		actions.put(Operation.READ.toString()+IMAGES_PATH, VisuAction.READ_IMAGES);
		actions.put(Operation.READ.toString()+LICENSES_PATH, VisuAction.READ_LICENSES);
		actions.put(Operation.READ.toString()+LANGUAGES_PATH, VisuAction.READ_LANGUAGES);
		actions.put(Operation.READ.toString()+DEVICES_PATH, VisuAction.READ_DEVICES);
		actions.put(Operation.READ.toString()+TILE_DEFINITIONS_PATH, VisuAction.READ_TILE_DEFINITIONS);
		actions.put(Operation.READ.toString()+PROBLEMS_PATH, VisuAction.READ_PROBLEMS);
		actions.put(Operation.READ.toString()+BUILD_INFO_PATH, VisuAction.READ_BUILD_INFO);
		actions.put(Operation.READ.toString()+STATES_PATH, VisuAction.READ_STATES);
		actions.put(Operation.READ.toString()+STATE_PATH, VisuAction.READ_STATE);
	
		actions.put(Operation.READ.toString()+PROJECT_DATASET_SUMMARY_PATH, VisuAction.READ_PROJECT_DATASET_SUMMARY);
		
		actions.put(Operation.READ.toString()+TOOL_LIBRARY_PATH, VisuAction.READ_TOOL_LIBRARY);
		
		actions.put(Operation.READ.toString()+PROJECT_NAME_PATH, VisuAction.READ_NEW_PROJECT_NAME);
		
		actions.put(Operation.READ.toString()+DATASETS_PATH, VisuAction.READ_DATASETS);
		actions.put(Operation.READ.toString()+DATASET_PATH, VisuAction.READ_DATASET);
		/**
		 * UPDATE
		 */
		actions.put(Operation.UPDATE.toString()+PROJECT_PATH, VisuAction.UPDATE_PROJECT);
		actions.put(Operation.UPDATE.toString()+DISPLAY_PATH, VisuAction.UPDATE_DISPLAY);
		actions.put(Operation.UPDATE.toString()+TEMPLATE_PATH, VisuAction.UPDATE_TEMPLATE);
		actions.put(Operation.UPDATE.toString()+SCREEN_PATH, VisuAction.UPDATE_SCREEN);
		actions.put(Operation.UPDATE.toString()+USER_PATH, VisuAction.UPDATE_USER);
		actions.put(Operation.UPDATE.toString()+TEMPLATE_TILE_PATH, VisuAction.UPDATE_TILE);
		actions.put(Operation.UPDATE.toString()+SCREEN_TILE_PATH, VisuAction.UPDATE_TILE);
		actions.put(Operation.UPDATE.toString()+TILE_PROPERTY_PATH, VisuAction.UPDATE_PROPERTY);
		actions.put(Operation.UPDATE.toString()+SCREEN_TILE_PROPERTY_PATH, VisuAction.UPDATE_PROPERTY);
		actions.put(Operation.UPDATE.toString()+VARIABLE_PATH, VisuAction.UPDATE_VISU_VARIABLE);
		actions.put(Operation.UPDATE.toString()+SYSTEM_VARIABLE_PATH, VisuAction.UPDATE_SYSTEM_VARIABLE);
		actions.put(Operation.UPDATE.toString()+IMAGE_PATH, VisuAction.UPDATE_IMAGE);
		actions.put(Operation.UPDATE.toString()+LICENSE_UNITS_PATH, VisuAction.UPDATE_LICENSE_UNITS);
		actions.put(Operation.UPDATE.toString()+LANGUAGE_PATH, VisuAction.UPDATE_LANGUAGE);
		/**
		 * DELETE
		 */
		actions.put(Operation.DELETE.toString()+TEMPLATE_PATH, VisuAction.DELETE_TEMPLATE);
		actions.put(Operation.DELETE.toString()+SCREEN_PATH, VisuAction.DELETE_SCREEN);
		actions.put(Operation.DELETE.toString()+TEMPLATE_TILE_PATH, VisuAction.DELETE_TILE);
		actions.put(Operation.DELETE.toString()+SCREEN_TILE_PATH, VisuAction.DELETE_TILE);
		actions.put(Operation.DELETE.toString()+PROPERTY_PROPERTY_PATH, VisuAction.DELETE_PROPERTY);
		actions.put(Operation.DELETE.toString()+SCREEN_TILE_PROPERTY_PROPERTY_PATH, VisuAction.DELETE_PROPERTY);
		actions.put(Operation.DELETE.toString()+VARIABLE_PATH, VisuAction.DELETE_VISU_VARIABLE);
		actions.put(Operation.DELETE.toString()+USER_PATH, VisuAction.DELETE_USER);
		actions.put(Operation.DELETE.toString()+IMAGE_PATH, VisuAction.DELETE_IMAGE);
		actions.put(Operation.DELETE.toString()+LANGUAGE_PATH, VisuAction.DELETE_LANGUAGE);

		actions.put(Operation.SAVE.toString()+PROJECT_PATH, VisuAction.SAVE_PROJECT);
		actions.put(Operation.CLOSE.toString()+PROJECT_PATH, VisuAction.CLOSE_PROJECT);
		actions.put(Operation.SAVEAS.toString()+PROJECT_PATH, VisuAction.SAVEAS_PROJECT);
		// REFRESH on a project routes to variable refreshing, not a project reload.
		actions.put(Operation.REFRESH.toString()+PROJECT_PATH, VisuAction.REFRESH_VARIABLES);
		actions.put(Operation.LOG.toString()+LOG_PATH, VisuAction.LOG_MESSAGE);
		
		actions.put(Operation.VALIDATE.toString()+CONTROL_PROJECT_PATH, VisuAction.VALIDATE_CONTROL_PROJECT);
		
		actions.put(Operation.VALIDATE.toString()+PROJECT_DIRECTORY_PATH, VisuAction.VALIDATE_PROJECT_DIRECTORY);
		
		actions.put(Operation.VALIDATE.toString()+DIRECTORY_PATH, VisuAction.VALIDATE_DIRECTORY);
		
		actions.put(Operation.VALIDATE.toString()+SAVEAS_DIRECTORY_PATH, VisuAction.VALIDATE_SAVEAS_DIRECTORY);
		
		actions.put(Operation.READ.toString()+USERS_DEFAULT_PROJECT_DIRECTORY_PATH, VisuAction.READ_USERS_DEFAULT_PROJECT_DIRECTORY);
		
		actions.put(Operation.READ.toString()+TOOL_LOCALE_PATH, VisuAction.READ_TOOL_LOCALE);
		
		actions.put(Operation.UPDATE.toString()+TOOL_LOCALE_PATH, VisuAction.UPDATE_TOOL_LOCALE);
		/**
		 * COPY-CUT-PASTE
		 */
		actions.put(Operation.COPY.toString()+PROJECT_PATH, VisuAction.COPY);
		actions.put(Operation.CUT.toString()+PROJECT_PATH, VisuAction.CUT);
		actions.put(Operation.PASTE.toString()+TEMPLATES_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+SCREENS_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+VARIABLES_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+TEMPLATE_TILES_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+SCREEN_TILES_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+PROPERTY_PROPERTIES_PATH, VisuAction.PASTE);
		actions.put(Operation.PASTE.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH, VisuAction.PASTE);
		
		actions.put(Operation.CREATE.toString()+DOWNLOADS_PATH, VisuAction.CREATE_DOWNLOAD);
		actions.put(Operation.READ.toString()+DOWNLOAD_PATH, VisuAction.READ_DOWNLOAD);
		actions.put(Operation.UPDATE.toString()+DOWNLOAD_PATH, VisuAction.UPDATE_DOWNLOAD);
		actions.put(Operation.DELETE.toString()+DOWNLOAD_PATH, VisuAction.DELETE_DOWNLOAD);

		actions.put(Operation.ADD.toString()+PROJECTS_PATH, VisuAction.ADD_PROJECT);
		
		// Concatenating the enum directly uses its toString, the same as the explicit toString
		// calls above, so these keys have the same form.
		actions.put(Operation.GETFILTEREDVARIABLES+PROJECT_PATH, VisuAction.GET_FILTERED_VARIABLES);
		
		actions.put(Operation.READ+LICENSING_PRICE_LIST_PATH, VisuAction.READ_LICENCE_PRICE_LIST);
		actions.put(Operation.READ+LICENSING_HISTORY_PATH, VisuAction.READ_LICENCE_HISTORY);
		actions.put(Operation.READ+LICENSING_WIBU_ACCOUNTS_PATH, VisuAction.READ_WIBU_ACCOUNTS);
		
		// Two operations map to one action, so either name opens the help dialog.
		actions.put(Operation.SHOWHELPDIALOG+HELP_PATH, VisuAction.SHOW_HELP_DIALOG);
		actions.put(Operation.SHOW+HELP_PATH, VisuAction.SHOW_HELP_DIALOG);

		actions.put(Operation.SHOW+README_PATH, VisuAction.SHOW_README);

		
		actions.put(Operation.READ+SAMPLE_PROJECT_PATH , VisuAction.OPEN_SAMPLE_PROJECT);
		actions.put(Operation.IMPORT+LANGUAGES_PATH, VisuAction.IMPORT_LANGUAGE);
		actions.put(Operation.READ.toString()+TOOL_AVAILABLE_LANGUAGES_PATH, VisuAction.READ_AVAILABLE_TOOL_LANGUAGES);
		actions.put(Operation.READ.toString()+RESOURCE_PACK_LOG_PATH, VisuAction.READ_RESOURCE_PACK_LOG);
		actions.put(Operation.EXPORT+LANGUAGE_PATH, VisuAction.EXPORT_LANGUAGE);
		actions.put(Operation.EXPORT+SERVER_LICENSING_PATH, VisuAction.SERVER_LICENSING_EXPORT);
		actions.put(Operation.IMPORT+SERVER_LICENSING_PATH, VisuAction.SERVER_LICENSING_IMPORT);
		
		actions.put(Operation.READ+LOCALES_PATH, VisuAction.READ_LOCALES);
		actions.put(Operation.READ+COUNTRY_LOCALES_PATH, VisuAction.READ_COUNTRY_LOCALES);
		
	}
	
	// Reduces routes into nested properties to the registered route of the outermost property level.
	protected static String normalizeRoute(String route, Operation operation) {
		switch(operation) {
		case CREATE:
			// The routes here are templates with the literal placeholder text, not concrete ids,
			// so the caller must already have replaced each id with PARAM_PLACEHOLDER; a route
			// carrying real ids never matches a key.
			if(route.matches(operation.toString()+PROPERTY_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+PROPERTY_PROPERTIES_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH;
			}
			break;
		case READ:
			// Order matters within READ: these collection checks need a route ending in
			// "properties", while the single-property checks below need one ending in "<param>",
			// so a route matches at most one pattern. An unnested collection matches with zero
			// repeats and returns itself.
			if(route.matches(operation.toString()+TILE_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+TILE_PROPERTIES_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTIES_PATH;
			}
			// A route such as ".../properties/<param>/properties/<param>" reads a deeper property
			// but is handled by the top-level property action.
			if(route.matches(operation.toString()+TILE_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+TILE_PROPERTY_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTY_PATH;
			}
			break;
		case UPDATE:
			if(route.matches(operation.toString()+TILE_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+TILE_PROPERTY_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTY_PATH;
			}
			break;
		case DELETE:
			// Removing a nested property of any depth collapses to the first property under a
			// property, which is the only DELETE property key registered.
			if(route.matches(operation.toString()+PROPERTY_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+PROPERTY_PROPERTY_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTY_PROPERTY_PATH+PROPERTIES_TAIL_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTY_PROPERTY_PATH;
			}
			break;
		case PASTE:
			if(route.matches(operation.toString()+PROPERTY_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+PROPERTY_PROPERTIES_PATH;
			}
			if(route.matches(operation.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH+PARAM_PROPERTIES_PATTERN)) {
				return operation.toString()+SCREEN_TILE_PROPERTY_PROPERTIES_PATH;
			}
			break;
		default:
			break;			
		}
		//no nested property route matched, keep the route unchanged
		return route;		
	}
	
	/**
	 * Returns null when no action is registered for the normalized route, which is also what
	 * getAction gives for an unknown operation or path.
	 */
	public VisuAction getAction(String route, Operation operation) {
		return actions.get(normalizeRoute(route, operation));
	}
	
	/**
	 * Uses the same normalization as getAction, so a true result here means getAction returns a
	 * non-null action for the same arguments.
	 */
	public boolean hasAction(String route, Operation operation) {
		return this.actions.containsKey(normalizeRoute(route, operation));
	}

}
