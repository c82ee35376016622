/*
 * Turns a requested VisuAction into a freshly built command through a single switch. It hands the
 * action, request id, controller and parameter map, unchanged and in the same order, to the
 * constructor of the class fixed for that action. Handler classes come from three packages:
 * application, project and server. The factory holds no state of its own, so each call depends
 * only on its arguments.
 */
package com.dravera.visu.logic.commands;

import com.dravera.visu.logic.commands.application.CheckDirectoryValid;
import com.dravera.visu.logic.commands.application.CheckProjectExists;
import com.dravera.visu.logic.commands.application.CheckProjectPathValid;
import com.dravera.visu.logic.commands.application.CheckSaveAsDirectoryValid;
import com.dravera.visu.logic.commands.application.CloseProject;
import com.dravera.visu.logic.commands.application.ConfigCommand;
import com.dravera.visu.logic.commands.application.CreateSampleProject;
import com.dravera.visu.logic.commands.application.GetToolLocaleCommand;
import com.dravera.visu.logic.commands.application.KendoCultureListCommand;
import com.dravera.visu.logic.commands.application.LicenseDataCommand;
import com.dravera.visu.logic.commands.application.LicenseDataListCommand;
import com.dravera.visu.logic.commands.application.LicenseInfoCommand;
import com.dravera.visu.logic.commands.application.BlockListCommand;
import com.dravera.visu.logic.commands.application.LicensingListCommand;
import com.dravera.visu.logic.commands.application.ListLanguages;
import com.dravera.visu.logic.commands.application.ListLocales;
import com.dravera.visu.logic.commands.application.LogMessage;
import com.dravera.visu.logic.commands.application.GetBuildInfo;
import com.dravera.visu.logic.commands.application.NewProjectAtPath;
import com.dravera.visu.logic.commands.application.NewProjectWithSettings;
import com.dravera.visu.logic.commands.application.NextProjectNameCommand;
import com.dravera.visu.logic.commands.application.OpenProject;
import com.dravera.visu.logic.commands.application.OpenReadme;
import com.dravera.visu.logic.commands.application.PathCommand;
import com.dravera.visu.logic.commands.application.ProjectCommand;
import com.dravera.visu.logic.commands.application.ProjectLicenseCommand;
import com.dravera.visu.logic.commands.application.PropertyListCommand;
import com.dravera.visu.logic.commands.application.ReadFile;
import com.dravera.visu.logic.commands.application.ResourcePackLogCommand;
import com.dravera.visu.logic.commands.application.SetToolLocale;
import com.dravera.visu.logic.commands.application.ShowHelp;
import com.dravera.visu.logic.commands.application.WriteFile;
import com.dravera.visu.logic.commands.project.AddPropertyCommand;
import com.dravera.visu.logic.commands.project.ContainerCommand;
import com.dravera.visu.logic.commands.project.CopyCommand;
import com.dravera.visu.logic.commands.project.CreatePageCommand;
import com.dravera.visu.logic.commands.project.CreateTileCommand;
import com.dravera.visu.logic.commands.project.CreateUserCommand;
import com.dravera.visu.logic.commands.project.CreateVariableCommand;
import com.dravera.visu.logic.commands.project.DeleteContainerCommand;
import com.dravera.visu.logic.commands.project.DeleteImageCommand;
import com.dravera.visu.logic.commands.project.DeleteLanguageCommand;
import com.dravera.visu.logic.commands.project.DeleteModelsCommand;
import com.dravera.visu.logic.commands.project.DeletePropertyCommand;
import com.dravera.visu.logic.commands.project.DeleteTemplateCommand;
import com.dravera.visu.logic.commands.project.DeleteTileCommand;
import com.dravera.visu.logic.commands.project.DeleteUserCommand;
import com.dravera.visu.logic.commands.project.DeleteVisuVariableCommand;
import com.dravera.visu.logic.commands.project.ExportTranslationsCommand;
import com.dravera.visu.logic.commands.project.GetAllDisplays;
import com.dravera.visu.logic.commands.project.GetAllEntries;
import com.dravera.visu.logic.commands.project.GetAllUsers;
import com.dravera.visu.logic.commands.project.GetAllVisuVariables;
import com.dravera.visu.logic.commands.project.GetContainer;
import com.dravera.visu.logic.commands.project.GetContainerHeader;
import com.dravera.visu.logic.commands.project.GetContainerTranslations;
import com.dravera.visu.logic.commands.project.GetTile;
import com.dravera.visu.logic.commands.project.GetTranslatedItems;
import com.dravera.visu.logic.commands.project.GetUser;
import com.dravera.visu.logic.commands.project.GetVisuVariable;
import com.dravera.visu.logic.commands.project.ImportImagesCommand;
import com.dravera.visu.logic.commands.project.LicenseCredit;
import com.dravera.visu.logic.commands.project.PasteElementsCommand;
import com.dravera.visu.logic.commands.project.PublishTemplateCommand;
import com.dravera.visu.logic.commands.project.PropertyValueCommand;
import com.dravera.visu.logic.commands.project.ProjectSettingsCommand;
import com.dravera.visu.logic.commands.project.RefreshProject;
import com.dravera.visu.logic.commands.project.RenameImage;
import com.dravera.visu.logic.commands.project.RequestDataCommand;
import com.dravera.visu.logic.commands.project.SendDatasetCommand;
import com.dravera.visu.logic.commands.project.SendDatasetSizesCommand;
import com.dravera.visu.logic.commands.project.SendDisplayCommand;
import com.dravera.visu.logic.commands.project.SendDisplayListCommand;
import com.dravera.visu.logic.commands.project.SendLicensesCommand;
import com.dravera.visu.logic.commands.project.SendOptionsCommand;
import com.dravera.visu.logic.commands.project.SendProjectCommand;
import com.dravera.visu.logic.commands.project.SendProjectInfoCommand;
import com.dravera.visu.logic.commands.project.SendProjectItemsCommand;
import com.dravera.visu.logic.commands.project.SendProjectListCommand;
import com.dravera.visu.logic.commands.project.SendPropertyCommand;
import com.dravera.visu.logic.commands.project.SendTranslatedCommand;
import com.dravera.visu.logic.commands.project.SyncLinkedProject;
import com.dravera.visu.logic.commands.project.SystemVariableCommand;
import com.dravera.visu.logic.commands.project.TileCommand;
import com.dravera.visu.logic.commands.project.TranslationImportCommand;
import com.dravera.visu.logic.commands.project.UpdateDisplaySettings;
import com.dravera.visu.logic.commands.project.UpdateLanguageImage;
import com.dravera.visu.logic.commands.project.UpdateTileCommand;
import com.dravera.visu.logic.commands.project.UpdateUserCommand;
import com.dravera.visu.logic.commands.project.UpdateVariableCommand;
import com.dravera.visu.logic.commands.server.CancelDownloadCommand;
import com.dravera.visu.logic.commands.server.OpenDownloadCommand;
import com.dravera.visu.logic.commands.server.ServerUuidCommand;
import com.dravera.visu.logic.commands.server.UploadDownloadCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.Map;
import java.util.UUID;

/**
 * The CommandFactory is responsible for decoding the command request into an
 * appropriate Command object. If no match is found then a null is returned and
 * the calling application determines how to handle it.
 */
public final class CommandFactory {

    /**
     * Private so no instance can be made; the factory is used only through the static create.
     */
    private CommandFactory() {
        // no-op
    }

    /**
     * Every call builds a new command, so two requests with the same action never share one
     * command object, even if they arrive with the same request id.
     */
    public static Command create(final VisuAction commandType, final UUID requestId, final ProjectController controller,
                                 final Map<String, Object> params) {
        // A switch on an enum throws NullPointerException when commandType is null, before any
        // case is tried. Each case returns at once, so nothing falls through, and the braces only
        // give each case its own scope.
        switch (commandType) {
            // CREATE_PROJECT builds NewProjectWithSettings from the application package, while the
            // CREATE_TEMPLATE to CREATE_IMAGE cases below all build project-package classes,
            // ending with ImportImagesCommand for CREATE_IMAGE.
            case CREATE_PROJECT: {
                return new NewProjectWithSettings(commandType, requestId, controller, params);
            }
            case CREATE_TEMPLATE: {
                return new PublishTemplateCommand(commandType, requestId, controller, params);
            }
            case CREATE_SCREEN: {
                return new CreatePageCommand(commandType, requestId, controller, params);
            }
            case CREATE_TILE: {
                return new CreateTileCommand(commandType, requestId, controller, params);
            }
            case CREATE_PROPERTY: {
                return new AddPropertyCommand(commandType, requestId, controller, params);
            }
            case CREATE_VISU_VARIABLE: {
                return new CreateVariableCommand(commandType, requestId, controller, params);
            }
            case CREATE_USER: {
                return new CreateUserCommand(commandType, requestId, controller, params);
            }
            case CREATE_IMAGE: {
                return new ImportImagesCommand(commandType, requestId, controller, params);
            }
            // READ_MRU and READ_PROJECT resolve to the application-package classes
            // PropertyListCommand and ProjectLicenseCommand; which class serves an action is fixed
            // only in these cases, so changing a handler means editing the matching case here.
            case READ_MRU: {
                return new PropertyListCommand(commandType, requestId, controller, params);
            }
            case READ_PROJECT: {
                return new ProjectLicenseCommand(commandType, requestId, controller, params);
            }
            // The display reads map to SendDisplayListCommand for the list and SendDisplayCommand
            // for a single display, and UPDATE_DISPLAY further down maps to UpdateDisplaySettings,
            // all from the project package.
            case READ_DISPLAYS: {
                return new SendDisplayListCommand(commandType, requestId, controller, params);
            }
            case READ_DISPLAY: {
                return new SendDisplayCommand(commandType, requestId, controller, params);
            }
            // READ_TEMPLATES returns GetAllDisplays and READ_TEMPLATE returns GetContainer, while
            // UPDATE_TEMPLATE below yields TileCommand; trace an action by its case here, not by
            // the class name.
            case READ_TEMPLATES: {
                return new GetAllDisplays(commandType, requestId, controller, params);
            }
            case READ_TEMPLATE: {
                return new GetContainer(commandType, requestId, controller, params);
            }
            // The screen actions map to GetTranslatedItems for the list, GetContainerTranslations
            // for one screen, CreatePageCommand for creation, ContainerCommand for updates and
            // DeleteContainerCommand for deletion.
            case READ_SCREENS: {
                return new GetTranslatedItems(commandType, requestId, controller, params);
            }
            case READ_SCREEN: {
                return new GetContainerTranslations(commandType, requestId, controller, params);
            }
            // READ_TILES builds GetContainerHeader and READ_TILE builds GetTile; the other tile
            // actions use CreateTileCommand, UpdateTileCommand and DeleteTileCommand.
            case READ_TILES: {
                return new GetContainerHeader(commandType, requestId, controller, params);
            }
            case READ_TILE: {
                return new GetTile(commandType, requestId, controller, params);
            }
            // The property reads use SendTranslatedCommand for the list and SendPropertyCommand
            // for one property, pairing with AddPropertyCommand, PropertyValueCommand and
            // DeletePropertyCommand for create, update and delete.
            case READ_PROPERTIES: {
                return new SendTranslatedCommand(commandType, requestId, controller, params);
            }
            case READ_PROPERTY: {
                return new SendPropertyCommand(commandType, requestId, controller, params);
            }
            // Variable reads split three ways: GetAllVisuVariables, GetAllEntries for
            // READ_SYSTEM_VARIABLES and GetVisuVariable; system variables are updated through
            // SystemVariableCommand near the end of the switch.
            case READ_VISU_VARIABLES: {
                return new GetAllVisuVariables(commandType, requestId, controller, params);
            }
            case READ_SYSTEM_VARIABLES: {
                return new GetAllEntries(commandType, requestId, controller, params);
            }
            case READ_VISU_VARIABLE: {
                return new GetVisuVariable(commandType, requestId, controller, params);
            }
            case READ_USER: {
                return new GetUser(commandType, requestId, controller, params);
            }
            case READ_USERS: {
                return new GetAllUsers(commandType, requestId, controller, params);
            }
            // READ_IMAGES builds SendProjectInfoCommand and READ_DEVICES builds
            // SendProjectCommand, both project-package classes.
            case READ_IMAGES: {
                return new SendProjectInfoCommand(commandType, requestId, controller, params);
            }
            case READ_DEVICES: {
                return new SendProjectCommand(commandType, requestId, controller, params);
            }
            case READ_LICENSES: {
                return new SendLicensesCommand(commandType, requestId, controller, params);
            }
            case READ_LANGUAGES: {
                return new SendOptionsCommand(commandType, requestId, controller, params);
            }
            // READ_TILE_DEFINITIONS uses ProjectCommand from the application package, unlike the
            // other tile cases, which all use project-package classes.
            case READ_TILE_DEFINITIONS: {
                return new ProjectCommand(commandType, requestId, controller, params);
            }
            case READ_PROBLEMS: {
                return new SendProjectItemsCommand(commandType, requestId, controller, params);
            }
            case READ_BUILD_INFO: {
                return new GetBuildInfo(commandType, requestId, controller, params);
            }
            // The dataset reads use SendDatasetSizesCommand for the summary,
            // SendProjectListCommand for the list and SendDatasetCommand for one dataset; between
            // them, READ_STATES and READ_STATE use the application-package LicenseDataListCommand
            // and LicenseDataCommand.
            case READ_PROJECT_DATASET_SUMMARY: {
                return new SendDatasetSizesCommand(commandType, requestId, controller, params);
            }
            case READ_STATES: {
                return new LicenseDataListCommand(commandType, requestId, controller, params);
            }
            case READ_STATE: {
                return new LicenseDataCommand(commandType, requestId, controller, params);
            }
            case READ_DATASETS: {
                return new SendProjectListCommand(commandType, requestId, controller, params);
            }
            case READ_DATASET: {
                return new SendDatasetCommand(commandType, requestId, controller, params);
            }
            // READ_TOOL_LIBRARY builds ConfigCommand from the application package.
            case READ_TOOL_LIBRARY: {
                return new ConfigCommand(commandType, requestId, controller, params);
            }
            // All UPDATE cases from here to UPDATE_LANGUAGE build project-package classes,
            // including RenameImage for UPDATE_IMAGE and LicenseCredit for UPDATE_LICENSE_UNITS.
            case UPDATE_PROJECT: {
                return new ProjectSettingsCommand(commandType, requestId, controller, params);
            }
            case UPDATE_DISPLAY: {
                return new UpdateDisplaySettings(commandType, requestId, controller, params);
            }
            case UPDATE_TEMPLATE: {
                return new TileCommand(commandType, requestId, controller, params);
            }
            case UPDATE_SCREEN: {
                return new ContainerCommand(commandType, requestId, controller, params);
            }
            case UPDATE_TILE: {
                return new UpdateTileCommand(commandType, requestId, controller, params);
            }
            case UPDATE_PROPERTY: {
                return new PropertyValueCommand(commandType, requestId, controller, params);
            }
            case UPDATE_VISU_VARIABLE: {
                return new UpdateVariableCommand(commandType, requestId, controller, params);
            }
            case UPDATE_USER: {
                return new UpdateUserCommand(commandType, requestId, controller, params);
            }
            case UPDATE_IMAGE: {
                return new RenameImage(commandType, requestId, controller, params);
            }
            case UPDATE_LICENSE_UNITS: {
                return new LicenseCredit(commandType, requestId, controller, params);
            }
            case UPDATE_LANGUAGE: {
                return new UpdateLanguageImage(commandType, requestId, controller, params);
            }
            // Every DELETE case from here to DELETE_LANGUAGE builds a project-package class, one
            // per kind of item.
            case DELETE_TEMPLATE: {
                return new DeleteTemplateCommand(commandType, requestId, controller, params);
            }
            case DELETE_SCREEN: {
                return new DeleteContainerCommand(commandType, requestId, controller, params);
            }
            case DELETE_TILE: {
                return new DeleteTileCommand(commandType, requestId, controller, params);
            }
            case DELETE_PROPERTY: {
                return new DeletePropertyCommand(commandType, requestId, controller, params);
            }
            case DELETE_VISU_VARIABLE: {
                return new DeleteVisuVariableCommand(commandType, requestId, controller, params);
            }
            case DELETE_USER: {
                return new DeleteUserCommand(commandType, requestId, controller, params);
            }
            case DELETE_IMAGE: {
                return new DeleteImageCommand(commandType, requestId, controller, params);
            }
            case DELETE_LANGUAGE: {
                return new DeleteLanguageCommand(commandType, requestId, controller, params);
            }
            // SAVE_PROJECT builds the project-package RefreshProject, while CLOSE_PROJECT and
            // SAVEAS_PROJECT below use the application-package CloseProject and NewProjectAtPath.
            case SAVE_PROJECT: {
                return new RefreshProject(commandType, requestId, controller, params);
            }
            case CLOSE_PROJECT: {
                return new CloseProject(commandType, requestId, controller, params);
            }
            case SAVEAS_PROJECT: {
                return new NewProjectAtPath(commandType, requestId, controller, params);
            }
            // REFRESH_VARIABLES builds SyncLinkedProject from the project package.
            case REFRESH_VARIABLES: {
                return new SyncLinkedProject(commandType, requestId, controller, params);
            }
            case LOG_MESSAGE: {
                return new LogMessage(commandType, requestId, controller, params);
            }
            // All four VALIDATE cases build application-package check classes, one per action,
            // from CheckProjectExists to CheckSaveAsDirectoryValid.
            case VALIDATE_CONTROL_PROJECT: {
                return new CheckProjectExists(commandType, requestId, controller, params);
            }
            case VALIDATE_PROJECT_DIRECTORY: {
                return new CheckProjectPathValid(commandType, requestId, controller, params);
            }
            case VALIDATE_DIRECTORY: {
                return new CheckDirectoryValid(commandType, requestId, controller, params);
            }
            case VALIDATE_SAVEAS_DIRECTORY: {
                return new CheckSaveAsDirectoryValid(commandType, requestId, controller, params);
            }
            // The default directory, new project name and tool locale read and update cases all
            // build application-package classes.
            case READ_USERS_DEFAULT_PROJECT_DIRECTORY: {
                return new PathCommand(commandType, requestId, controller, params);
            }
            case READ_NEW_PROJECT_NAME: {
                return new NextProjectNameCommand(commandType, requestId, controller, params);
            }
            case READ_TOOL_LOCALE: {
                return new GetToolLocaleCommand(commandType, requestId, controller, params);
            }
            case UPDATE_TOOL_LOCALE: {
                return new SetToolLocale(commandType, requestId, controller, params);
            }
            // COPY, CUT and PASTE build project-package classes; CUT is served by
            // DeleteModelsCommand, so a change to that class also changes what CUT does.
            case COPY: {
                return new CopyCommand(commandType, requestId, controller, params);
            }
            case CUT: {
                return new DeleteModelsCommand(commandType, requestId, controller, params);
            }
            case PASTE: {
                return new PasteElementsCommand(commandType, requestId, controller, params);
            }
            // The four download actions are the only cases that use the server package, mapping
            // create, read, update and delete to ServerUuidCommand, OpenDownloadCommand,
            // UploadDownloadCommand and CancelDownloadCommand.
            case CREATE_DOWNLOAD: {
                return new ServerUuidCommand(commandType, requestId, controller, params);
            }
            case READ_DOWNLOAD: {
                return new OpenDownloadCommand(commandType, requestId, controller, params);
            }
            case UPDATE_DOWNLOAD: {
                return new UploadDownloadCommand(commandType, requestId, controller, params);
            }
            case DELETE_DOWNLOAD: {
                return new CancelDownloadCommand(commandType, requestId, controller, params);
            }
            // ADD_PROJECT builds OpenProject from the application package.
            case ADD_PROJECT: {
                return new OpenProject(commandType, requestId, controller, params);
            }
            // GET_FILTERED_VARIABLES builds RequestDataCommand from the project package.
            case GET_FILTERED_VARIABLES: {
                return new RequestDataCommand(commandType, requestId, controller, params);
            }
            // The price list, licence history and READ_WIBU_ACCOUNTS cases build the
            // application-package BlockListCommand, LicenseInfoCommand and LicensingListCommand.
            case READ_LICENCE_PRICE_LIST: {
                return new BlockListCommand(commandType, requestId, controller, params);
            }
            case READ_LICENCE_HISTORY: {
                return new LicenseInfoCommand(commandType, requestId, controller, params);
            }
            case READ_WIBU_ACCOUNTS: {
                return new LicensingListCommand(commandType, requestId, controller, params);
            }
            // The help dialog, readme and sample project cases build application-package classes.
            case SHOW_HELP_DIALOG: {
                return new ShowHelp(commandType, requestId, controller, params);
            }
            case SHOW_README: {
                return new OpenReadme(commandType, requestId, controller, params);
            }
            case OPEN_SAMPLE_PROJECT: {
                return new CreateSampleProject(commandType, requestId, controller, params);
            }
            // Language import and export build the project-package TranslationImportCommand and
            // ExportTranslationsCommand.
            case IMPORT_LANGUAGE: {
                return new TranslationImportCommand(commandType, requestId, controller, params);
            }
            case EXPORT_LANGUAGE:{
                return new ExportTranslationsCommand(commandType, requestId, controller, params);
            }
            // The server licensing export and import build the application-package WriteFile and
            // ReadFile.
            case SERVER_LICENSING_EXPORT: {
                return new WriteFile(commandType, requestId, controller, params);
            }
            case SERVER_LICENSING_IMPORT: {
                return new ReadFile(commandType, requestId, controller, params);
            }
            // READ_LOCALES builds KendoCultureListCommand and READ_COUNTRY_LOCALES builds
            // ListLocales, both from the application package.
            case READ_LOCALES: {
                return new KendoCultureListCommand(commandType, requestId, controller, params);
            }
            case READ_COUNTRY_LOCALES: {
                return new ListLocales(commandType, requestId, controller, params);
            }
            case UPDATE_SYSTEM_VARIABLE: {
                return new SystemVariableCommand(commandType, requestId, controller, params);
            }
            // READ_AVAILABLE_TOOL_LANGUAGES and READ_RESOURCE_PACK_LOG build the
            // application-package ListLanguages and ResourcePackLogCommand.
            case READ_AVAILABLE_TOOL_LANGUAGES: {
                return new ListLanguages(commandType, requestId, controller, params);
            }
            case READ_RESOURCE_PACK_LOG: {
                return new ResourcePackLogCommand(commandType, requestId, controller, params);
            }
        }
        // Reached only for a non-null action with no case above. Because the switch has no
        // default, a constant added to VisuAction without a case compiles and makes create return
        // null for it.
        return null;
    }

}
