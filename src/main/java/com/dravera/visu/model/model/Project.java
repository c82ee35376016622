/*
 * Project is the root of the model tree. It holds the project metadata that is written to the main
 * project JSON file, and it keeps typed lookup maps for pages, templates, images, languages,
 * datasets, users and system variables. addChild and removeChild keep those maps in step with the
 * inherited child list. loadProject reads the project file, checks and migrates its version, loads
 * children and a separate users file, seeds translations, cleans the tree and saves it straight
 * back. saveProject writes each page, template and the variables container, then the main file,
 * then the users. The linked-project status comes from comparing hashes of the first entry in two
 * zip archives.
 */
package com.dravera.visu.model.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.exceptions.UserFileLoadException;
import com.dravera.visu.common.exceptions.UserFileSaveException;
import com.dravera.visu.common.utils.ChecksumUtils;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.ModelCleaner;
import com.dravera.visu.common.utils.ProjectArchive;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.graph.util.NodePaths;
import com.dravera.visu.logic.commands.project.TranslationImportCommand;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.model.enums.Scope;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.SyncState;
import com.dravera.visu.model.enums.ValueSource;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.adapters.GsonFactory;
import com.dravera.visu.model.tracker.ObjectTracker;
import com.dravera.visu.model.tracker.ResourceTracker;
import com.dravera.visu.model.translations.Language;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipInputStream;

/**
 * Gson skips transient fields by default, so the child maps, trackers and session flags below are
 * not part of the serialised project object. Children reach disk through their own write calls in
 * saveProject, and users through saveUsers.
 */
public final class Project extends ModelItem implements LicenseInfo {

    public final static String SEPARATOR = ".";

    public final static String LINKED_PROJECT_STATUS_KEY = "linkedProjectStatus";
    public static final String PAS_UNITS_KEY = "pasUnits";
    public static final String LICENCE_COST_KEY = "licenceCost";
    public static final String IS_LICENSED_KEY = "isLicensed";

    /**
     * Parsed to an int in createScreen as the starting index handed to ModelItem.nextFreeIndex
     * when a new page ID is chosen.
     */
    public static final String FIRST_ID = "1";
    public static final String PAGE_TYPE_NAME = "Page";
    /**
     * Name given to the single VariableContainer that createVariablesContainer attaches.
     */
    private static final String VARIABLES_CONTAINER_NAME = "VariablesContainer";
    public static final VisuObjectType PROJECT_TYPE = VisuObjectType.PROJECT;

    /**
     * Each key matches the name of the field it is read into by readFields, so the property names
     * in the project JSON line up with the attribute names below.
     */
    public static final String REFERENCE_NO_KEY = "referenceNo";
    public static final String DESCRIPTION_KEY = "description";
    public static final String LINKED_PROJECT_KEY = "linkedProject";
    public static final String REVISION_KEY = "revision";
    public static final String CREATED_BY_KEY = "createdBy";
    public static final String CREATION_DATE_KEY = "creationDate";
    public static final String LAST_MODIFIED_BY_KEY = "lastModifiedBy";
    public static final String LAST_MODIFIED_DATE_KEY = "lastModifiedDate";
    public static final String LAST_DOWNLOAD_DATE_KEY = "lastDownloadDate";
    public static final String LAST_USED_IP_KEY = "lastUsedIp";
    public static final String LAST_USED_PORT_KEY = "lastUsedPort";
    public static final String PASSWORD_CHANGE_ENABLED_KEY = "passwordChangeEnabled";
    public static final String OVERWRITE_USERS_ENABLED_KEY = "overwriteUsersEnabled";
    public static final String SELECTED_STYLE_KEY = "selectedStyle";
    public static final String CUSTOMER_NAME_KEY = "customerName";
    public static final String CUSTOMER_ADDRESS_KEY = "customerAddress";
    public static final String CUSTOMER_PHONE_KEY = "customerPhone";
    public static final String CUSTOMER_APPROVED_BY_KEY = "customerApprovedBy";
    public static final String CUSTOMER_APPROVED_DATE_KEY = "customerApprovedDate";
    public static final String ENGINEERING_COMPANY_NAME_KEY = "engineeringCompanyName";
    public static final String ENGINEERING_COMPANY_ADDRESS_KEY = "engineeringCompanyAddress";
    public static final String ENGINEERING_COMPANY_PHONE_KEY = "engineeringCompanyPhone";
    public static final String ENGINEERING_COMPANY_APPROVED_BY_KEY = "engineeringCompanyApprovedBy";
    public static final String ENGINEERING_COMPANY_APPROVAL_DATE_KEY = "engineeringCompanyApprovalDate";
    public static final String PROJECT_LANGUAGE_KEY = "projectLanguage";
    public static final String INITIAL_SCREEN_KEY = "initialScreen";
    public static final String PROJECT_VERSION_KEY = "projectVersion";
    public static final String OPENED_IN_VERSION_KEY = "openedInVersion";
    public static final String PROJECT_TIMEOUT_FALLBACK_PAGE_KEY = "projectTimeoutFallbackPage";
    public static final String PROJECT_LOGIN_TIMEOUT_KEY = "projectLoginTimeout";
    /**
     * updateLinkedProjectStatus compares the linked project against this with equals, so any
     * string with the same content counts as "not configured", not only this instance.
     */
    protected static final String DEFAULT_LINKED_PROJECT = new String();
    protected static final String DEFAULT_PROJECT_LANGUAGE = new String();

    public static final String DEFAULT_REVISION = "1.0";
    /**
     * migrateVersion rejects any file whose stored version is above this and takes a backup of any
     * file whose version is below it.
     */
    public static final int CURRENT_PROJECT_VERSION = 3;
    /**
     * A negative value, so it cannot coincide with a millisecond timestamp taken after the epoch.
     */
    protected static final long DEFAULT_LAST_DOWNLOAD_DATE = -1;
    protected static final String DEFAULT_LAST_USED_IP = new String();
    protected static final int DEFAULT_LAST_USED_PORT = 40857;
    protected static final String DEFAULT_CUSTOMER_NAME = new String();
    protected static final String DEFAULT_CUSTOMER_ADDRESS = new String();
    protected static final String DEFAULT_CUSTOMER_PHONE = new String();
    protected static final String DEFAULT_CUSTOMER_APPROVED_BY = new String();
    protected static final String DEFAULT_CUSTOMER_APPROVED_DATE = new String();
    protected static final String DEFAULT_ENGINEERING_COMPANY_NAME = new String();
    protected static final String DEFAULT_ENGINEERING_COMPANY_ADDRESS = new String();
    protected static final String DEFAULT_ENGINEERING_COMPANY_PHONE = new String();
    protected static final String DEFAULT_ENGINEERING_COMPANY_APPROVED_BY = new String();
    protected static final String DEFAULT_ENGINEERING_COMPANY_APPROVAL_DATE = new String();

    public final static int DEFAULT_PROJECT_LOGIN_TIMEOUT = 0;
    public final static boolean DEFAULT_PASSWORD_CHANGE_ENABLED = true;
    public final static boolean DEFAULT_OVERWRITE_USERS_ENABLED = false;
    public final static String DEFAULT_FALLBACK_PAGE = new String();

    /**
     * Base name handed to ModelItem.uniqueName when createVisuVariable picks a fresh variable
     * name.
     */
    protected static final String VISU_VARIABLE_NAME_PREFIX = "VisuVariable";

    /**
     * System variable names are this prefix joined directly to the variable name, for example
     * "PASvisu." + "ActivePage" gives "PASvisu.ActivePage".
     */
    public static final String PAS_VISU_PREFIX = "PASvisu.";
    public static final String ACTIVE_PAGE_VARIABLE = "ActivePage";
    public static final String SET_PAGE_VARIABLE = "SetPage";

    /**
     * These IDs are passed to updateValidation in isValid, one per check, so each check records
     * its own result against its own key.
     */
    protected static final String DESCRIPTION_VALIDATION_ID = "description_validation";
    protected static final String SCREEN_VALIDATION_ID = "screen_validation";
    protected static final String FALLBACK_SCREEN_VALIDATION_ID = "fallback_screen_validation";
    public static final String TOOL_VERSION_KEY = "toolVersion";

    // Transient attributes:
    private transient String fileName;
    /**
     * Defaults to true for every new instance. Only its getter and setter touch it here.
     */
    private transient boolean autoSave = true;
    /**
     * Not serialised. Set when the users file could not be read, so it is not overwritten until a
     * user is added or removed.
     */
    private transient boolean usersLoadFailed;

    // Attributes:
    private String referenceNo;
    private String description;
    private String linkedProject;
    /**
     * Not read by readFields. updateLinkedProjectStatus sets it each time setLinkedProject runs,
     * including during parsing.
     */
    private SyncState linkedProjectStatus;
    private String toolVersion;
    private String revision;
    private String createdBy;
    /**
     * Exposed through the getTimestamp override, not through a getter of its own.
     */
    private long creationDate;
    private String lastModifiedBy;
    private long lastModifiedDate;
    private long lastDownloadDate;
    private String lastUsedIp;
    private int lastUsedPort;
    private String selectedStyle;
    private String customerName;
    private String customerAddress;
    private String customerPhone;
    private String customerApprovedBy;
    private String customerApprovedDate;
    private String engineeringCompanyName;
    private String engineeringCompanyAddress;
    private String engineeringCompanyPhone;
    private String engineeringCompanyApprovedBy;
    private String engineeringCompanyApprovalDate;
    private String projectLanguage;
    /**
     * Kept as a NamedValue with page scope so that getItemsByType(PAGE) can hand it out alongside
     * the inherited page references. The getters and setters wrap its value.
     */
    private final NamedValue initialScreen = new NamedValue(INITIAL_SCREEN_KEY, Scope.PAGE);
    /**
     * Set by migrateVersion from the file's stored version when a project is loaded. It is not
     * read in readFields.
     */
    private int projectVersion;
    private int projectLoginTimeout;
    private final NamedValue projectTimeoutFallbackPage = new NamedValue(PROJECT_TIMEOUT_FALLBACK_PAGE_KEY, Scope.PAGE);
    private boolean passwordChangeEnabled;
    private boolean overwriteUsersEnabled;

    // Other Attributes:
    private final transient ObjectTracker variableTracker = new ObjectTracker();
    /**
     * Both trackers are created once per project and are never replaced. Callers reach them only
     * through their getters.
     */
    private final transient ResourceTracker lockTracker = new ResourceTracker();

    // Transient Child lists:
    private transient LicenseElement license;
    private transient DisplayElement display;
    private transient VariableContainer variablesContainer;
    /**
     * LinkedHashMap keeps insertion order, so getScreens, getTemplates and the other views iterate
     * in the order the children were added. Every map except datasets is keyed by the lower-cased
     * child name.
     */
    private final transient Map<String, SystemVariable> systemVariables = new LinkedHashMap<>();
    private final transient Map<String, TemplateMargins> templates = new LinkedHashMap<>();
    private final transient Map<String, Page> screens = new LinkedHashMap<>();
    private final transient Map<String, ImageElement> images = new LinkedHashMap<>();
    private final transient Map<String, LanguageElement> languages = new LinkedHashMap<>();
    /**
     * Unlike the other maps, datasets are keyed by their exact name, so getDatasetByName and
     * removeDatasetByName are case-sensitive.
     */
    private final transient Map<String, Dataset> datasets = new LinkedHashMap<>();
    private final transient Map<String, UserAccount> users = new LinkedHashMap<>();


    /**
     * A list of devices kept apart from the ModelItem child list. setChildren replaces the whole
     * list, and getDevices returns it without copying.
     */
    private transient List<VisuDevice> children = new LinkedList<>();

    /**
     * History of build identifiers the project was opened in. loadOpenedVersions appends the
     * current build when it differs from the last entry.
     */
    private List<String> openedInVersion = new ArrayList<>();

    /**
     * updateLinkedProjectStatus asks it whether the graph overlaps when it picks a status.
     */
    private final transient NodePaths graphHelper = new NodePaths();

    public NodePaths getGraphHelper() {
        return graphHelper;
    }

    /**
     * Leaves every attribute at its Java default and attaches no display, language, page,
     * template, container or license.
     */
    public Project() {
        super(PROJECT_TYPE);
    }

    /**
     * Builds a ready-to-use project. It fills the metadata with defaults, then attaches a display,
     * a default language, one template and a start page, the variables container, the license and
     * the default system variables.
     */
    public Project(String name, String fileName, String description, UUID uuid,
                   String startPageName, String templateResolution,
                   int templateColumnCount, int templateRowCount, String deviceType, String screenLayoutName,
                   String defaultStyleName) {

        super(PROJECT_TYPE, name, uuid);

        // The file name must be set before setLinkedProject runs, because
        // updateLinkedProjectStatus reads getFileName.
        setFileName(fileName);
        // One user name and one timestamp are used for both the creation fields and the
        // last-modified fields, so a new project starts with them equal.
        String createdBy = System.getProperty("user.name");
        long creationDate = System.currentTimeMillis();

        setReferenceNo(name);
        setDescription(description);
        // With the default linked project, updateLinkedProjectStatus takes its first branch and
        // sets NOT_CONFIGURED without opening any archive. setLinkedProject still calls
        // ProjectFiles.reloadGraph first.
        setLinkedProject(DEFAULT_LINKED_PROJECT);
        setRevision(DEFAULT_REVISION);
        setCreatedBy(createdBy);
        setCreationDate(creationDate);
        setLastModifiedBy(createdBy);
        setLastModifiedDate(creationDate);
        setLastDownloadDate(DEFAULT_LAST_DOWNLOAD_DATE);
        setLastUsedIp(DEFAULT_LAST_USED_IP);
        setLastUsedPort(DEFAULT_LAST_USED_PORT);
        setSelectedStyle(defaultStyleName);
        setCustomerName(DEFAULT_CUSTOMER_NAME);
        setCustomerAddress(DEFAULT_CUSTOMER_ADDRESS);
        setCustomerPhone(DEFAULT_CUSTOMER_PHONE);
        setCustomerApprovedBy(DEFAULT_CUSTOMER_APPROVED_BY);
        setCustomerApprovedDate(DEFAULT_CUSTOMER_APPROVED_DATE);
        setEngineeringCompanyName(DEFAULT_ENGINEERING_COMPANY_NAME);
        setEngineeringCompanyAddress(DEFAULT_ENGINEERING_COMPANY_ADDRESS);
        setEngineeringCompanyPhone(DEFAULT_ENGINEERING_COMPANY_PHONE);
        setEngineeringCompanyApprovedBy(DEFAULT_ENGINEERING_COMPANY_APPROVED_BY);
        setEngineeringCompanyApprovalDate(DEFAULT_ENGINEERING_COMPANY_APPROVAL_DATE);
        setProjectVersion(CURRENT_PROJECT_VERSION);
        setProjectLanguage(DEFAULT_PROJECT_LANGUAGE);
        setProjectLoginTimeout(DEFAULT_PROJECT_LOGIN_TIMEOUT);
        setProjectTimeoutFallbackPage(DEFAULT_FALLBACK_PAGE);


        createDisplay(templateResolution, templateColumnCount, templateRowCount, deviceType);
        // The project language must be set here, before createScreen, because createScreen passes
        // getProjectLanguage to the new Page.
        Language defaultLanguage = new Language(LocaleManager.getLocale());
        createLanguage(defaultLanguage.getName(), defaultLanguage.getCode());
        setProjectLanguage(defaultLanguage.getName());
        // createTemplate may rename the layout to keep it unique, so the page is given the
        // template's actual name rather than screenLayoutName.
        Page mainPage = createScreen(startPageName, createTemplate(screenLayoutName).getName());
        setInitialScreen(mainPage.getName());
        createVariablesContainer();
        addLicense();
        addDefaultSystemVariables();
        setInitialScreen(mainPage.getName());
        setProjectLoginTimeout(DEFAULT_PROJECT_LOGIN_TIMEOUT);
        setProjectTimeoutFallbackPage(DEFAULT_FALLBACK_PAGE);
        setPasswordChangeEnabled(DEFAULT_PASSWORD_CHANGE_ENABLED);
        setOverwriteUsersEnabled(DEFAULT_OVERWRITE_USERS_ENABLED);
        // Build type and version are joined with no separator here. Each openedInVersion entry
        // instead joins type, version, number and branch with underscores, for example "R2.1"
        // against "R_2.1_55_main".
        setToolVersion(
                ConfigFileConstants.getBuildType() + ConfigFileConstants.getBuildVersion()
        );

        List<String> tmp = new ArrayList<>();
        tmp.add(ConfigFileConstants.getBuildType()
                + "_" + ConfigFileConstants.getBuildVersion()
                + "_" + ConfigFileConstants.getBuildNumber()
                + "_" + ConfigFileConstants.getBuildBranch()
        );
        setOpenedInVersion(tmp);
    }

    /**
     * Only pages and templates report true here, although addChild also accepts display, image,
     * variables-container, system-variable, user, language, dataset and license children.
     */
    @Override
    public boolean hasChild(VisuNode child) {
        switch (child.getType()) {
            case SCREEN:
            case TEMPLATE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each recognised type is added to the inherited child list and also stored in its typed map
     * or single field. Any other type falls to default and is not attached at all. Because names
     * are lower-cased, a second child named "Main" after "main" replaces the first in the map.
     */
    @Override
    public void addChild(VisuNode child) {
        switch (child.getType()) {
            case SCREEN:
                super.addChild(child);
                this.screens.put(child.getName().toLowerCase(), (Page) child);
                break;
            case TEMPLATE:
                super.addChild(child);
                this.templates.put(child.getName().toLowerCase(), (TemplateMargins) child);
                break;
            case DISPLAY:
                super.addChild(child);
                // Display, variables container and license are single fields, so adding another of
                // the same type overwrites the reference.
                this.display = (DisplayElement) child;
                break;
            case IMAGE:
                super.addChild(child);
                this.images.put(child.getName().toLowerCase(), (ImageElement) child);
                break;
            case VISU_VARIABLE_CONTAINER:
                super.addChild(child);
                this.variablesContainer = (VariableContainer) child;
                break;
            case SYSTEM_VARIABLE:
                super.addChild(child);
                this.systemVariables.put(child.getName().toLowerCase(), (SystemVariable) child);
                break;
            case USER:
                super.addChild(child);
                this.users.put(child.getName().toLowerCase(), (UserAccount) child);
                // Adding any user clears the load-failure flag, so the next saveProject writes the
                // users file again.
                usersLoadFailed = false;
                break;
            case LANGUAGE:
                super.addChild(child);
                this.languages.put(child.getName().toLowerCase(), (LanguageElement) child);
                break;
            case DATASET:
                super.addChild(child);
                // Calling toString on the name returns the same string, so the key keeps the exact
                // case of the dataset name.
                this.datasets.put(child.getName().toString(), (Dataset) child);
                break;
            case LICENSE:
                super.addChild(child);
                this.license = (LicenseElement) child;
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors addChild, but display and variables-container children fall through to default and
     * stay attached.
     */
    @Override
    public void removeChild(VisuNode child) {
        switch (child.getType()) {
            case SCREEN:
                super.removeChild(child);
                this.screens.remove(child.getName().toLowerCase());
                break;
            case TEMPLATE:
                super.removeChild(child);
                this.templates.remove(child.getName().toLowerCase());
                break;
            case IMAGE:
                super.removeChild(child);
                this.images.remove(child.getName().toLowerCase());
                break;
            case SYSTEM_VARIABLE:
                super.removeChild(child);
                this.systemVariables.remove(child.getName().toLowerCase());
                break;
            case USER:
                super.removeChild(child);
                this.users.remove(child.getName().toLowerCase());
                // Removing a user also clears the flag, so the next save writes the users file.
                usersLoadFailed = false;
                break;
            case LANGUAGE:
                super.removeChild(child);
                this.languages.remove(child.getName().toLowerCase());
                break;
            case DATASET:
                super.removeChild(child);
                this.datasets.remove(child.getName());
                break;
            case LICENSE:
                super.removeChild(child);
                // Clearing the field makes getLicense return null until addLicense is called
                // again.
                this.license = null;
                break;
            default:
                break;
        }
    }

    /**
     * Adds the initial page and the timeout fallback page to the page-scoped items. This relies on
     * the list from the superclass being mutable.
     */
    @Override
    public List<NamedValue> getItemsByType(Scope scope) {

        List<NamedValue> items = super.getItemsByType(scope);

        switch (scope) {
            case PAGE:
                items.add(this.initialScreen);
                items.add(this.projectTimeoutFallbackPage);
                break;
        }

        return items;

    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getReferenceNo() {
        return this.referenceNo;
    }

    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkedProject() {
        return this.linkedProject;
    }

    /**
     * The graph is reloaded before the status is computed. If reloadGraph throws
     * CorruptedFileException, the error is reported and the status is computed with corrupted set
     * to true. That yields CORRUPTED only when the two archive hashes match.
     */
    public void setLinkedProject(String linkedProject) {
        this.linkedProject = linkedProject;
        try {
            ProjectFiles.reloadGraph(this);
            updateLinkedProjectStatus(false);
        } catch (CorruptedFileException c) {
            ExceptionReporter.reportException(c);
            updateLinkedProjectStatus(true);
        }
    }

    public SyncState getLinkedProjectStatus() {
        return this.linkedProjectStatus;
    }

    public void setLinkedProjectStatus(SyncState status) {
        this.linkedProjectStatus = status;
    }

    /**
     * Checks run in a fixed order. The default linked project gives NOT_CONFIGURED and no export
     * archive gives MISSING. Otherwise a hash mismatch gives UPDATE, then corrupted gives
     * CORRUPTED, then an overlapping graph gives the ambiguous state, and anything else gives
     * SYNCED. An IOException at any point gives FAILED.
     */
    public void updateLinkedProjectStatus(boolean corrupted) {
        try {

            if (getLinkedProject().equals(DEFAULT_LINKED_PROJECT)) {
                this.setLinkedProjectStatus(SyncState.NOT_CONFIGURED);
            } else {
                // The export archive is found from the linked project's name, and this project's
                // variables file is opened as a zip for the comparison.
                File exportedZip = new File(VisuUtils.getExportZipPath(this.getLinkedProject()));
                if (exportedZip.exists()) {
                    File projectZip = new File(ApplicationPaths.getVariablesFile(this.getFileName()));
                    String exportHash = new String();
                    String projectHash = new String();
                    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(exportedZip))) {
                        // Only the first entry of each archive is hashed. Any later entries have
                        // no effect on the result.
                        zis.getNextEntry();
                        exportHash = ChecksumUtils.hashStream(zis);
                    } catch (FileNotFoundException ex) {
                        // Missing archive: the hash stays empty.
                    }

                    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(projectZip))) {
                        zis.getNextEntry();
                        // Reached only after the FileInputStream has opened the file, so the
                        // exists check has already passed by this point.
                        projectHash = projectZip.exists() ? ChecksumUtils.hashStream(zis) : null;
                    } catch (FileNotFoundException ex) {
                        // Missing archive: the hash stays empty.
                    }

                    // The comparison ignores case. If the export hash stayed empty because its
                    // archive could not be opened, any non-empty project hash gives UPDATE, which
                    // comes before the corrupted check.
                    if (!exportHash.equalsIgnoreCase(projectHash)) {
                        this.setLinkedProjectStatus(SyncState.UPDATE);
                    } else if (corrupted) {
                        this.setLinkedProjectStatus(SyncState.CORRUPTED);
                    } else if (getGraphHelper().isOverlapping()) {
                        this.setLinkedProjectStatus(SyncState.AMBIGUOUS_MULTI_1131);
                    } else {
                        this.setLinkedProjectStatus(SyncState.SYNCED);
                    }
                } else {
                    this.setLinkedProjectStatus(SyncState.MISSING);
                }
            }

        } catch (IOException ex) {
            this.setLinkedProjectStatus(SyncState.FAILED);
        }
    }

    public String getRevision() {
        return this.revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The creation date doubles as the model timestamp. There is no separate getter for
     * creationDate.
     */
    @Override
    public long getTimestamp() {
        return this.creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastModifiedBy() {
        return this.lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public long getLastModifiedDate() {
        return this.lastModifiedDate;
    }

    public void setLastModifiedDate(long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public long getLastDownloadDate() {
        return this.lastDownloadDate;
    }

    public void setLastDownloadDate(long lastDownloadDate) {
        this.lastDownloadDate = lastDownloadDate;
    }

    public String getLastUsedIp() {
        return this.lastUsedIp;
    }

    public void setLastUsedIp(String lastUsedIp) {
        this.lastUsedIp = lastUsedIp;
    }

    public int getLastUsedPort() {
        return this.lastUsedPort;
    }

    public void setLastUsedPort(int lastUsedPort) {
        this.lastUsedPort = lastUsedPort;
    }

    public String getSelectedStyle() {
        return this.selectedStyle;
    }

    public void setSelectedStyle(String selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAddress() {
        return this.customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerPhone() {
        return this.customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerApprovedBy() {
        return this.customerApprovedBy;
    }

    public void setCustomerApprovedBy(String customerApprovedBy) {
        this.customerApprovedBy = customerApprovedBy;
    }

    public String getCustomerApprovedDate() {
        return this.customerApprovedDate;
    }

    public void setCustomerApprovedDate(String customerApprovedDate) {
        this.customerApprovedDate = customerApprovedDate;
    }

    // *** engineering company information section ***
    public String getEngineeringCompanyName() {
        return this.engineeringCompanyName;
    }

    public void setEngineeringCompanyName(String engineeringCompanyName) {
        this.engineeringCompanyName = engineeringCompanyName;
    }

    public String getEngineeringCompanyAddress() {
        return this.engineeringCompanyAddress;
    }

    public void setEngineeringCompanyAddress(String engineeringCompanyAddress) {
        this.engineeringCompanyAddress = engineeringCompanyAddress;
    }

    public String getEngineeringCompanyPhone() {
        return this.engineeringCompanyPhone;
    }

    public void setEngineeringCompanyPhone(String engineeringCompanyPhone) {
        this.engineeringCompanyPhone = engineeringCompanyPhone;
    }

    public String getEngineeringCompanyApprovedBy() {
        return this.engineeringCompanyApprovedBy;
    }

    public void setEngineeringCompanyApprovedBy(String engineeringCompanyApprovedBy) {
        this.engineeringCompanyApprovedBy = engineeringCompanyApprovedBy;
    }

    public String getEngineeringCompanyApprovalDate() {
        return this.engineeringCompanyApprovalDate;
    }

    public void setEngineeringCompanyApprovalDate(String engineeringCompanyApprovalDate) {
        this.engineeringCompanyApprovalDate = engineeringCompanyApprovalDate;
    }


    public String getProjectLanguage() {
        return projectLanguage;
    }

    public void setProjectLanguage(String projectLanguage) {
        this.projectLanguage = projectLanguage;
    }

    public String getInitialScreen() {
        return this.initialScreen.getValue();
    }

    public void setInitialScreen(String inputScreen) {
        this.initialScreen.setValue(inputScreen);
    }

    public int getProjectVersion() {
        return this.projectVersion;
    }

    public void setProjectVersion(int projectVersion) {
        this.projectVersion = projectVersion;
    }

    /**
     * Stored as given. Only getProjectLoginTimeout reads it here.
     */
    public void setProjectLoginTimeout(int timeout) {
        this.projectLoginTimeout = timeout;
    }

    public int getProjectLoginTimeout() {
        return this.projectLoginTimeout;
    }

    public void setPasswordChangeEnabled(boolean enabledState) {
        this.passwordChangeEnabled = enabledState;
    }

    public void setOverwriteUsersEnabled(boolean overwriteEnabled) {
        this.overwriteUsersEnabled = overwriteEnabled;
    }

    public boolean isPasswordChangeEnabled() {
        return this.passwordChangeEnabled;
    }

    public boolean isOverwriteUsersEnabled() {
        return this.overwriteUsersEnabled;
    }

    /**
     * An empty fallback page is skipped by the fallback check in isValid. Any other value must
     * name an existing page.
     */
    public void setProjectTimeoutFallbackPage(String fallbackPage) {
        this.projectTimeoutFallbackPage.setValue(fallbackPage);
    }

    public String getProjectTimeoutFallbackPage() {
        return this.projectTimeoutFallbackPage.getValue();
    }

    // Other fields:
    public ObjectTracker getVariableTracker() {
        return variableTracker;
    }

    public ResourceTracker getLockTracker() {
        return lockTracker;
    }

    // Manage display:
    private void createDisplay(String templateResolution, int templateColumnCount, int templateRowCount,
                               String deviceType) {
        this.display = new DisplayElement(VisuUtils.newUuid(), templateResolution, templateColumnCount,
                templateRowCount, deviceType);
        addChild(this.display);
    }

    public DisplayElement getDisplay() {
        return this.display;
    }

    // Manage visu variable container:
    private void createVariablesContainer() {
        VariableContainer visuContainer = new VariableContainer(VisuObjectType.VISU_VARIABLE_CONTAINER,
                VARIABLES_CONTAINER_NAME,
                VisuUtils.newUuid());
        addChild(visuContainer);
    }

    public VariableContainer getVariablesContainer() {
        return this.variablesContainer;
    }

    // Manage licence:
    public void addLicense() {
        addChild(new LicenseElement(this));
    }

    public LicenseElement getLicense() {
        return this.license;
    }

    // Manage templates:
    public Collection<TemplateMargins> getTemplates() {
        return this.templates.values();
    }

    public Set<String> getTemplateNames() {
        return this.templates.keySet();
    }

    /**
     * findChild searches by UUID, and the type check makes this return null when that UUID belongs
     * to a child of another type.
     */
    public TemplateMargins getTemplateByUuid(UUID uuid) {
        VisuNode template = findChild(uuid);
        return template != null && template.getType().equals(TemplateMargins.TYPE) ? (TemplateMargins) template : null;
    }

    public TemplateMargins getTemplateByName(String templateName) {
        return this.templates.get(templateName.toLowerCase());
    }

    /**
     * The name is made unique against the existing lower-cased template keys before the template
     * is attached through addChild.
     */
    public TemplateMargins createTemplate(String name) {
        TemplateMargins template =
                new TemplateMargins(ModelItem.uniqueName(name, this.templates.keySet()), VisuUtils.newUuid());
        addTemplate(template);
        return template;
    }

    public void addTemplate(TemplateMargins template) {
        addChild(template);
    }

    public void removeTemplateByUuid(UUID uuid) {
        TemplateMargins template = getTemplateByUuid(uuid);
        if (template != null) {
            removeChild(template);
        }
    }

    public void removeTemplateByName(String name) {
        TemplateMargins template = getTemplateByName(name);
        if (template != null) {
            removeChild(template);
        }
    }

    public boolean isTemplateNameFree(String name) {
        return !this.templates.containsKey(name.toLowerCase());
    }

    /**
     * Returns the name unchanged when no template uses it, ignoring case. Otherwise it defers to
     * ModelItem.uniqueName over the current keys.
     */
    public String makeTemplateNameUnique(String name) {
        String uniqueName = name;
        if (!isTemplateNameFree(uniqueName)) {
            uniqueName = ModelItem.uniqueName(uniqueName, getTemplateNames());
        }
        return uniqueName;
    }

    // Manage screens:
    public Collection<Page> getScreens() {
        return this.screens.values();
    }

    public Collection<String> getScreenNames() {
        return this.screens.keySet();
    }

    public Set<String> getScreenNameSet() {
        return this.screens.keySet();
    }

    public Page getScreenByUuid(UUID uuid) {
        VisuNode screen = findChild(uuid);
        return screen != null && screen.getType().equals(Page.SCREEN_TYPE) ? (Page) screen : null;
    }

    /**
     * The screen map keys are lower-case, and this lookup lower-cases the name it is given.
     */
    public Page getScreenByName(String name) {
        return this.screens.get(name.toLowerCase());
    }

    /**
     * The page ID comes from ModelItem.nextFreeIndex over the existing pages, starting at 1, and
     * is stored as a string. The page name is not made unique here, so a name equal to an existing
     * one, ignoring case, replaces that entry in the map.
     */
    public Page createScreen(String name, String templateName) {
        Integer screenID = ModelItem.nextFreeIndex(Integer.parseInt(FIRST_ID), this.screens.values());
        Page page = new Page(screenID.toString(), VisuUtils.newUuid(), templateName, name, getProjectLanguage());
        addScreen(page);
        return page;
    }

    public void addScreen(Page page) {
        addChild(page);
    }

    public void removeScreenByUuid(UUID uuid) {
        Page screen = getScreenByUuid(uuid);
        if (screen != null) {
            removeChild(screen);
        }
    }

    public void removeScreenByName(String name) {
        Page screen = getScreenByName(name);
        if (screen != null) {
            removeChild(screen);
        }
    }

    public boolean isScreenNameFree(String name) {
        return !this.screens.containsKey(name.toLowerCase());
    }

    public String makeScreenNameUnique(String name) {
        String uniqueName = name;
        if (!isScreenNameFree(uniqueName)) {
            uniqueName = ModelItem.uniqueName(uniqueName, getScreenNameSet());
        }
        return uniqueName;
    }

    // Manage user images:
    public Collection<ImageElement> getImages() {
        return this.images.values();
    }

    public Set<String> getImageNames() {
        return this.images.keySet();
    }

    public ImageElement getImageByUuid(UUID uuid) {
        VisuNode image = findChild(uuid);
        return image != null && image.getType().equals(ImageElement.IMAGE_TYPE) ? (ImageElement) image : null;
    }

    public ImageElement getImageByName(String name) {
        return this.images.get(name.toLowerCase());
    }

    /**
     * The image name is used as given. makeUniqueImageName can be used beforehand to avoid
     * replacing an existing map entry.
     */
    public ImageElement createImage(String name) {
        ImageElement image = new ImageElement(name, VisuUtils.newUuid());
        addImage(image);
        return image;
    }

    public void addImage(ImageElement image) {
        addChild(image);
    }

    public void removeImageByUuid(UUID uuid) {
        ImageElement image = getImageByUuid(uuid);
        if (image != null) {
            removeChild(image);
        }
    }

    public boolean isImageNameFree(String name) {
        return !this.images.containsKey(name.toLowerCase());
    }

    /**
     * The file name is tested with its extension, while the base name is returned without it. For
     * "logo" and "png", if "logo.png" is taken it tries "logo_2.png", then "logo_3.png", and
     * returns "logo_3" once that one is free. The counter starts at 2 and grows by one per clash.
     */
    public String makeUniqueImageName(String baseName, String extension) {
        String separator = "_";
        int idx = 2;
        String uniqueName = baseName;
        while (!isImageNameFree(uniqueName + "." + extension)) {
            uniqueName = baseName + separator + idx;
            idx++;
        }
        return uniqueName;
    }

    // Manage languages:
    public Collection<LanguageElement> getLanguages() {
        return Collections.unmodifiableCollection(this.languages.values());
    }

    /**
     * Builds a fresh set of lower-cased names each call, which initialiseTranslations passes to
     * checkNames on every translatable node.
     */
    public Set<String> getLanguageNames() {
        Set<String> languageNames = new HashSet<>();
        for (LanguageElement language : getLanguages()) {
            languageNames.add(language.getName().toLowerCase());
        }
        return languageNames;
    }

    public LanguageElement getLanguageByUuid(UUID uuid) {
        VisuNode language = findChild(uuid);
        return language != null && language.getType().equals(LanguageElement.LANGUAGE_TYPE) ? (LanguageElement) language : null;
    }

    public LanguageElement getLanguageByName(String name) {
        return this.languages.get(name.toLowerCase());
    }

    public LanguageElement createLanguage(String name, String code) {
        LanguageElement language = new LanguageElement(name, VisuUtils.newUuid(), code);
        addChild(language);
        return language;
    }

    public void removeLanguageByUuid(UUID uuid) {
        LanguageElement language = getLanguageByUuid(uuid);
        if (language != null) {
            removeChild(language);
        }
    }

    public void removeLanguageByName(String name) {
        LanguageElement language = getLanguageByName(name);
        if (language != null) {
            removeChild(language);
        }
    }

    // System Variable handling:
    public void addDefaultSystemVariables() {
        String activePageName = PAS_VISU_PREFIX + ACTIVE_PAGE_VARIABLE;
        String setPageName = PAS_VISU_PREFIX + SET_PAGE_VARIABLE;
        SystemVariable activePage = new SystemVariable(activePageName, VisuUtils.newUuid(), true);
        SystemVariable setPage = new SystemVariable(setPageName, VisuUtils.newUuid(), false);
        addSystemVariable(activePage);
        addSystemVariable(setPage);
    }

    /**
     * Returns the live map, so changes made through it bypass addChild and removeChild.
     */
    public Map<String, SystemVariable> getSystemVariables() {
        return this.systemVariables;
    }

    public Collection<SystemVariable> getSystemVariableList() {
        return this.getSystemVariables().values();
    }

    public SystemVariable getSystemVariableByUuid(UUID uuid) {
        VisuNode systemVariable = findChild(uuid);
        return systemVariable != null && systemVariable.getType().equals(SystemVariable.SYSTEM_VARIABLE_TYPE)
                ? (SystemVariable) systemVariable
                : null;
    }

    public SystemVariable getSystemVariableByName(String name) {
        return this.getSystemVariables().get(name.toLowerCase());
    }

    public void addSystemVariable(SystemVariable newVariable) {
        addChild(newVariable);
    }

    // Manage Datasets:
    public Map<String, Dataset> getDatasets() {
        return this.datasets;
    }

    public Dataset getDatasetByUuid(UUID uuid) {
        VisuNode dataset = findChild(uuid);
        return dataset != null && dataset.getType().equals(Dataset.DATASET_TYPE) ? (Dataset) dataset : null;
    }

    public Dataset getDatasetByName(String name) {
        return this.datasets.get(name);
    }

    public Dataset createDataset(String name) {
        Dataset dataset = new Dataset(name, VisuUtils.newUuid());
        addChild(dataset);
        return dataset;
    }

    /**
     * Creates a dataset only when no dataset has exactly this name. The match is case-sensitive,
     * because dataset keys keep their case.
     */
    public Dataset getOrCreateDatasetByName(String name) {
        Dataset dataset = getDatasetByName(name);
        return dataset != null ? dataset : createDataset(name);
    }

    public void removeDatasetByName(String name) {
        if (this.datasets.containsKey(name)) {
            Dataset dataset = this.datasets.get(name);
            removeChild(dataset);
        }
    }

    // Manage users:
    public Collection<UserAccount> getUsers() {
        return this.users.values();
    }

    public Set<String> getUserNames() {
        return this.users.keySet();
    }

    public UserAccount getUserByUuid(UUID uuid) {
        VisuNode user = findChild(uuid);
        return user != null && user.getType().equals(UserAccount.USER_TYPE) ? (UserAccount) user : null;
    }

    public UserAccount getUserByName(String name) {
        return this.users.get(name.toLowerCase());
    }

    /**
     * The checked exceptions are declared for the UserAccount constructor call. Once created, the
     * user goes through addChild, which also clears the users-load failure flag.
     */
    public UserAccount createUser(String name, String pw, int accessLevel)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        UserAccount user = new UserAccount(name, pw, accessLevel);
        addUser(user);
        return user;
    }

    public void addUser(UserAccount user) {
        addChild(user);
    }

    public void removeUserByUuid(UUID uuid) {
        UserAccount user = getUserByUuid(uuid);
        if (user != null) {
            removeChild(user);
        }
    }

    public void removeUserByName(String name) {
        UserAccount user = getUserByName(name);
        if (user != null) {
            removeChild(user);
        }
    }

    public boolean isUserNameFree(String name) {
        return !this.users.containsKey(name.toLowerCase());
    }

    public String makeUserNameUnique(String name) {
        String uniqueName = name;
        if (!isUserNameFree(uniqueName)) {
            uniqueName = ModelItem.uniqueName(uniqueName, getUserNames());
        }
        return uniqueName;
    }

    // Manage visu variables
    public Collection<Variable> getVisuVariables() {
        return getVariablesContainer().getVariables();
    }

    public Set<String> getVisuVariableNames() {
        return getVariablesContainer().getVariableNames();
    }

    public Variable getVisuVariableByUuid(UUID uuid) {
        return getVariablesContainer().getVariableById(uuid);
    }

    /**
     * Looks the variable up by name in the variables container.
     */
    public Variable getVisuVariableByName(String name) {
        return getVariablesContainer().getVariableByName(name);
    }

    /**
     * Visu variables are searched first and system variables second, so a visu variable shadows a
     * system variable of the same name. Only the system lookup lower-cases the name.
     */
    public TypedElement getVariableByName(String name) {
        TypedElement variable = getVisuVariableByName(name);
        if (variable == null) {
            variable = getSystemVariableByName(name);
        }

        return variable;
    }

    /**
     * The name is the prefix made unique against the container's current names, and the variable
     * goes straight into the container rather than through addChild on the project.
     */
    public Variable createVisuVariable() {
        Variable variable = new Variable(
                ModelItem.uniqueName(VISU_VARIABLE_NAME_PREFIX, getVariablesContainer().getVariableNames()),
                VisuUtils.newUuid());
        getVariablesContainer().addVariable(variable);
        return variable;
    }

    public Variable findVisuVariable(String variableName) {
        return getVariablesContainer().createNamedVariable(variableName);
    }

    public void addVisuVariable(Variable variable) {
        getVariablesContainer().addChild(variable);
    }

    public void removeVisuVariableByUuid(UUID uuid) {
        getVariablesContainer().removeVariableById(uuid);
    }

    public void removeVisuVariableByName(String name) {
        getVariablesContainer().removeVariableByName(name);
    }

    public boolean hasVisuVariableName(String name) {
        return getVariablesContainer().isNameFree(name);
    }

    public String makeVisuVariableNameUnique(String name) {
        return getVariablesContainer().getUniqueName(name);
    }


    public List<VisuDevice> getDevices() {
        return children;
    }

    public void setChildren(List<VisuDevice> children) {
        this.children = children;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * Writes only the users, to the download users file, with the children, uuid and type fields
     * excluded. A write error is reported as a UserFileSaveException and then rethrown to the
     * caller.
     */
    public void saveTree() throws IOException {
        List<String> excludes = new LinkedList<String>();
        List<Class<?>> clearCaches = new LinkedList<Class<?>>();

        excludes.add("children");
        excludes.add("uuid");
        excludes.add("type");
        Gson gson = GsonFactory.createGson(excludes, clearCaches, false);

        String data = gson.toJsonTree(this.getUsers()).toString();

        File file = new File(ApplicationPaths.getDownloadUsersFile(getFileName()));
        try {
            ProjectFiles.writeFile(data, file);
        } catch (IOException ex) {
            ExceptionReporter.reportException(new UserFileSaveException(ex));
            throw ex;
        }

    }

    public List<String> getOpenedInVersion() {
        return openedInVersion;
    }

    public void setOpenedInVersion(List<String> openedInVersion) {
        this.openedInVersion = openedInVersion;
    }

    public void setToolVersion(String toolVersion) {
        this.toolVersion = toolVersion;
    }


    // VALIDATION
    @Override
    public boolean isValid() {
        // Each later check uses |=, which does not short-circuit, so every updateValidation call
        // runs and records its result even when an earlier one returned true.
        boolean result = super.isValid();
        // Requires a non-null description. Text longer than 2048 characters records a warning, not
        // an error.
        result |= updateValidation(DESCRIPTION_VALIDATION_ID, DESCRIPTION_KEY, getDescription().length() > 2048,
                Severity.WARNING, "longLengthExceeded");

        // getScreenByName lower-cases its argument, so page names are matched case-insensitively.
        result |= updateValidation(SCREEN_VALIDATION_ID, INITIAL_SCREEN_KEY,
                getScreenByName(getInitialScreen()) == null, Severity.ERROR, "noinitialPage");
        // The fallback page is checked only when it is non-empty. Then, like the initial page, it
        // must match an existing page name, ignoring case.
        result |= updateValidation(FALLBACK_SCREEN_VALIDATION_ID, PROJECT_TIMEOUT_FALLBACK_PAGE_KEY, !getProjectTimeoutFallbackPage().isEmpty()
                && getScreenByName(getProjectTimeoutFallbackPage()) == null, Severity.ERROR, "noFallbackPage");
        return result;
    }

    // SERIALIZATION AND PARSING FILES

    @Override
    protected void readFields(final JsonObject object) throws ChainedException {
        super.readFields(object);
        try {
            this.setReferenceNo(JsonAccessor.getString(object, REFERENCE_NO_KEY));
            this.setDescription(JsonAccessor.getString(object, DESCRIPTION_KEY));
            this.setLinkedProject(JsonAccessor.getString(object, LINKED_PROJECT_KEY));
            this.setRevision(JsonAccessor.getString(object, REVISION_KEY));
            this.setCreatedBy(JsonAccessor.getString(object, CREATED_BY_KEY));
            this.setCreationDate(JsonAccessor.getLong(object, CREATION_DATE_KEY));
            this.setLastModifiedBy(JsonAccessor.getString(object, LAST_MODIFIED_BY_KEY));
            this.setLastModifiedDate(JsonAccessor.getLong(object, LAST_MODIFIED_DATE_KEY));
            this.setLastDownloadDate(JsonAccessor.getLong(object, LAST_DOWNLOAD_DATE_KEY));
            this.setLastUsedIp(JsonAccessor.getString(object, LAST_USED_IP_KEY));
            this.setLastUsedPort(JsonAccessor.getInt(object, LAST_USED_PORT_KEY));
            this.setSelectedStyle(JsonAccessor.getString(object, SELECTED_STYLE_KEY));
            this.setCustomerName(JsonAccessor.getString(object, CUSTOMER_NAME_KEY));
            this.setCustomerAddress(JsonAccessor.getString(object, CUSTOMER_ADDRESS_KEY));
            this.setCustomerPhone(JsonAccessor.getString(object, CUSTOMER_PHONE_KEY));
            this.setCustomerApprovedBy(JsonAccessor.getString(object, CUSTOMER_APPROVED_BY_KEY));
            this.setCustomerApprovedDate(JsonAccessor.getString(object, CUSTOMER_APPROVED_DATE_KEY));
            this.setEngineeringCompanyName(JsonAccessor.getString(object, ENGINEERING_COMPANY_NAME_KEY));
            this.setEngineeringCompanyAddress(JsonAccessor.getString(object, ENGINEERING_COMPANY_ADDRESS_KEY));
            this.setEngineeringCompanyPhone(JsonAccessor.getString(object, ENGINEERING_COMPANY_PHONE_KEY));
            this.setEngineeringCompanyApprovedBy(JsonAccessor.getString(object, ENGINEERING_COMPANY_APPROVED_BY_KEY));
            this.setEngineeringCompanyApprovalDate(JsonAccessor.getString(object, ENGINEERING_COMPANY_APPROVAL_DATE_KEY));
            this.setProjectLanguage(JsonAccessor.getString(object, PROJECT_LANGUAGE_KEY));
            this.setInitialScreen(JsonAccessor.getString(object, INITIAL_SCREEN_KEY));
            this.setProjectLoginTimeout(JsonAccessor.getInt(object, Project.PROJECT_LOGIN_TIMEOUT_KEY));
            this.setProjectTimeoutFallbackPage(JsonAccessor.getString(object, Project.PROJECT_TIMEOUT_FALLBACK_PAGE_KEY));
            this.setPasswordChangeEnabled(JsonAccessor.getBoolean(object, Project.PASSWORD_CHANGE_ENABLED_KEY));
            this.setOverwriteUsersEnabled(JsonAccessor.getBoolean(object, Project.OVERWRITE_USERS_ENABLED_KEY));
        } catch (FieldNotFoundException | ChainedException e) {
            // The wrapping message carries the entire JSON object as text, which can be long for
            // large projects.
            throw new ChainedException("Json can't be deserialized into this object. " + object.toString(), e);
        }
    }

    /**
     * The order matters. The version is checked first because loadChild takes the project version.
     * Users come from their own file after the main tree, and translations are seeded before
     * cleaning and uniqueness checks. Finally the project is saved back, so a freshly opened
     * project is rewritten with its opened-in history and any cleanup.
     */
    private static Project parseProject(final JsonObject jsonObject, final String filename, final DefinitionLoader loader) throws ChainedException, IOException, CorruptedFileException {
        final Project project = (Project) ElementFactory.create(PROJECT_TYPE);
        project.setFileName(filename);
        migrateVersion(jsonObject, project);

        project.setToolVersion(ConfigFileConstants.getBuildType() + ConfigFileConstants.getBuildVersion());
        loadOpenedVersions(jsonObject, project);

        project.loadChild(project.getProjectVersion(), jsonObject, loader);
        // A users file that fails to load does not abort parsing. loadUsers only sets the flag
        // that stops saveProject from overwriting that file.
        project.loadUsers(filename);
        initialiseTranslations(project);
        ModelCleaner.cleanModelTree(project, loader);
        ModelCleaner.checkUniqueNames(project, project);
        saveProject(project);

        return project;
    }

    /**
     * When the project has no languages, one is created from the project language code: "en", or
     * none set, becomes en-GB, "de" becomes de-DE, and anything else uses the application locale.
     * Its language file is created next. Otherwise each translatable node only has its names
     * checked against the existing languages.
     */
    private static void initialiseTranslations(Project project) {

        if (project.getLanguages().isEmpty()) {
            Language defaultLanguage;
            switch (project.getProjectLanguage()) {
                case "":
                case "en":
                    defaultLanguage = new Language("en-GB");
                    break;
                case "de":
                    defaultLanguage = new Language("de-DE");
                    break;
                default:
                    defaultLanguage = new Language(LocaleManager.getLocale());
            }
            project.createLanguage(defaultLanguage.getName(), defaultLanguage.getCode());
            project.setProjectLanguage(defaultLanguage.getName());
            ProjectSession.createLanguageFile(project);
            for (VisuNode translatable : TranslationImportCommand.collectTranslatables(project).values()) {
                if (translatable instanceof ValueProperty) {
                    ValueProperty propertyTranslatable = (ValueProperty) translatable;
                    // Only constant-valued properties that differ from their default are moved.
                    // For example, a property with default "OK" and value "Start" gets the
                    // translation "Start" under the new language, and its own value is reset to
                    // "OK".
                    if (!propertyTranslatable.getDefaultValue().equals(propertyTranslatable.getValue())
                            && propertyTranslatable.getValueType() == ValueSource.CONSTANT) {
                        propertyTranslatable.putTranslation(defaultLanguage.getName(), propertyTranslatable.getValue());
                        propertyTranslatable.setValue(propertyTranslatable.getDefaultValue());
                    }
                }
            }
        } else {
            Set<String> availableLanguages = project.getLanguageNames();
            for (VisuNode translatable : TranslationImportCommand.collectTranslatables(project).values()) {
                translatable.checkNames(availableLanguages);
            }
        }
    }


    /**
     * A stored version above the current one throws, and a lower one triggers a backup zip. The
     * stored version is then written back into the JSON and onto the project unchanged. For
     * example, a file at version 2 with current version 3 is backed up and still loads with
     * projectVersion 2.
     */
    private static void migrateVersion(JsonObject jsonObject, Project project) throws ChainedException {
        try {

            int version = 0;
            version = readProjectVersion(jsonObject);

            if (version > CURRENT_PROJECT_VERSION) {
                throw new ChainedException(
                        "This project is newer than the current application being used.: " + version);
            }

            if (version < CURRENT_PROJECT_VERSION) {
                convertProjectFiles(project);
            }
            jsonObject.addProperty(PROJECT_VERSION_KEY, new Integer(version));
            project.setProjectVersion(version);

        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + jsonObject.toString(), e);
        }
    }

    /**
     * Appends the current build identifier only when it differs from the last recorded one. For
     * example, [A, B] stays the same when opening in B and becomes [A, B, C] in C. An empty
     * history always gets the entry, since its last element is an empty string.
     */
    private static void loadOpenedVersions(JsonObject jsonObject, Project project) throws ChainedException {
        try {

            List<String> versions = new ArrayList<>();
            versions = readOpenedInVersion(jsonObject);
            String last = getLastElement(versions);
            String currentVersion =
                    ConfigFileConstants.getBuildType()
                            + "_" + ConfigFileConstants.getBuildVersion()
                            + "_" + ConfigFileConstants.getBuildNumber()
                            + "_" + ConfigFileConstants.getBuildBranch();

            if (!currentVersion.equals(last)) {
                versions.add(currentVersion);
            }
            project.setOpenedInVersion(versions);

        } catch (ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + jsonObject.toString(), e);
        }
    }

    /**
     * Returns an empty string for an empty list, so callers can compare the result without a null
     * check.
     */
    private static String getLastElement(List<String> versions) {

        String last = new String();

        if (!versions.isEmpty()) {


            last = versions.get(versions.size() - 1);
        }
        return last;
    }

    /**
     * An absent projectVersion key throws before any number is read. A value JsonAccessor cannot
     * turn into an int surfaces as NumberFormatException and is wrapped.
     */
    private static int readProjectVersion(JsonObject jsonObject) throws FieldNotFoundException, ChainedException {
        int version = 0;

        try {
            JsonElement version1 = jsonObject.get(PROJECT_VERSION_KEY);
            if (version1 == null) {
                throw new ChainedException(
                        "This project is newer than the current application being used. : " + version1);
            }

            version = JsonAccessor.getInt(jsonObject, PROJECT_VERSION_KEY);

        } catch (NumberFormatException e) {
            throw new ChainedException("This project is newer than the current application being used.", e);

        }
        return version;
    }

    /**
     * Without the key, the method returns an empty ArrayList, so the caller can still append the
     * current build.
     */
    private static List<String> readOpenedInVersion(JsonObject jsonObject) throws ChainedException {
        List<String> versions = new ArrayList<>();

        try {
            JsonElement version1 = jsonObject.get(OPENED_IN_VERSION_KEY);
            if (version1 != null) {
                Type targetClassType = new StringListTypeToken().getType();
                Gson gson = new Gson();
                versions = gson.fromJson(version1, targetClassType);
            }
        } catch (JsonParseException e) {
            throw new ChainedException("This project is newer than the current application being used.", e);

        }
        return versions;
    }


    /**
     * Only a backup zip is created here. The JSON itself is not changed by this call.
     */
    private static void convertProjectFiles(Project project) throws ChainedException {
        try {
            ProjectArchive.createBackupZip(project);
        } catch (IOException e) {
            throw new ChainedException("This project is newer than the current application being used.: " + e.getMessage());
        }
    }

    /**
     * A path that is absent or is not a regular file gives NonVisuProjectException. JSON that is
     * not an object, or any parse or chained error, gives CorruptedFileException. An IOException
     * from reading propagates unchanged.
     */
    public static Project loadProject(String projectName, DefinitionLoader loader) throws CorruptedFileException,
            NonVisuProjectException, IOException {
        File file = new File(VisuUtils.getProjectFilePath(projectName));
        Project project;
        if (file.exists() && file.isFile()) {
            try {
                JsonElement jsonElement = new JsonParser().parse(ProjectFiles.readFile(file));
                if (!jsonElement.isJsonObject()) {
                    throw new CorruptedFileException(VisuUtils.getProjectFilePath(projectName));
                }
                project = parseProject(JsonAccessor.asObject(jsonElement), projectName, loader);

            } catch (JsonParseException | ChainedException e) {
                throw new CorruptedFileException(VisuUtils.getProjectFilePath(projectName), e);
            }
        } else {
            throw new NonVisuProjectException(VisuUtils.getProjectFilePath(projectName));
        }
        return project;
    }

    /**
     * Pages, templates and variables are written first, then the main project file, then users,
     * unless the users file failed to load.
     * Users go to their own file because the project serialiser clears the UserAccount cache.
     */
    public static void saveProject(Project project) throws IOException {

        String filepath = project.getFileName();

        for (Page page : project.getScreens()) {
            page.write(filepath);
        }
        for (TemplateMargins template : project.getTemplates()) {
            template.write(filepath);
        }
        project.getVariablesContainer().write(filepath);
        project.saveProjectFile();
        // When the users file could not be read at load time, the in-memory list may be partial,
        // so it is not written over that file.
        if (!project.usersLoadFailed) {
            saveUsers(filepath, project.getUsers());
        }
    }

    /**
     * UserAccount is passed in the clear-cache list. The resources and languages directories are
     * created before the project file is written, so they exist on disk even for a project with no
     * images or language files yet.
     */
    private void saveProjectFile() throws IOException {
        List<String> excludeList = new LinkedList<>();
        List<Class<?>> clearCacheList = new LinkedList<>();
        clearCacheList.add(UserAccount.class);
        Gson gson = GsonFactory.createGson(excludeList, clearCacheList, true);
        String data = gson.toJson(this);
        Files.createDirectories(new File(VisuUtils.getResourcesPath(getFileName())).toPath());
        Files.createDirectories(new File(VisuUtils.getLanguagesPath(getFileName())).toPath());
        ProjectFiles.writeFile(data, new File(VisuUtils.getProjectFilePath(getFileName())));
    }

    /**
     * Uses a plain Gson with no exclusions, unlike saveTree, so every non-transient user field is
     * written.
     */
    protected static void saveUsers(String filename, Collection<UserAccount> users) throws IOException {
        String data = new Gson().toJsonTree(users).toString();

        File file = new File(ApplicationPaths.getUsersFile(filename));
        try {
            ProjectFiles.writeFile(data, file);
        } catch (IOException ex) {
            ExceptionReporter.reportException(new UserFileSaveException(ex));
            throw ex;
        }
    }


    /**
     * A null read leaves the user list unchanged. Each array element is parsed into a new user and
     * added through addChild. On any parse, chain or IO error, users already added stay in place
     * and the flag is set. For example, a file whose third of three entries fails keeps two users
     * and blocks the next users save.
     */
    protected void loadUsers(String filename) {
        String usersFile;
        try {
            usersFile = ProjectFiles.readFile(new File(ApplicationPaths.getUsersFile(filename)));
            if (usersFile != null) {
                JsonArray jsonUsers = (JsonArray) new JsonParser().parse(usersFile);
                for (JsonElement userElement : jsonUsers) {
                    VisuNode user = ElementFactory.create(VisuObjectType.USER);
                    user.parseJson(userElement.getAsJsonObject());
                    addChild(user);
                }
            }
        } catch (JsonParseException | ChainedException | IOException e1) {
            usersLoadFailed = true;
            ExceptionReporter.reportException(new UserFileLoadException(e1));
        }

    }

}
