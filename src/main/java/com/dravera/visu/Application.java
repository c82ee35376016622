/*
 * Starts the program in a fixed order. main reads three flag words from the arguments. The
 * constructor then loads the bundled config, creates the data and resources folders, turns on file
 * logging, stops if ProjectController reports another running instance, loads the port settings
 * and builds the controller. startController then connects it, opening a browser unless
 * suppressed. Each startup failure maps to a translated message in an error dialog. Only the
 * exitWithError calls also pass the exception to ExceptionReporter, and the error paths end with
 * exit status 1.
 */
package com.dravera.visu;

import com.dravera.visu.common.constants.ApplicationPaths;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.constants.PortConfig;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.GeneralException;
import com.dravera.visu.common.exceptions.PlainException;
import com.dravera.visu.common.logger.AppLogger;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Main application class.
 */
public final class Application
{
    /**
     * The leading slash makes the lookup start at the classpath root rather than this class's
     * package.
     */
    public static final String CONFIG_FILE_PATH = "/visu.ini";

    private static final String ERROR_ICON_PATH = "/error.png";

    private ProjectController controller;

    private Application(boolean developerMode, boolean overrideRoot)
    {
        try
        {
            ConfigFileConstants.load(CONFIG_FILE_PATH, developerMode, overrideRoot);
        }
        catch (GeneralException e)
        {
            // ConfigFileConstants.load throws GeneralException only when this resource is absent.
            // An install folder it cannot locate arrives as the IOException caught below.
            showErrorAndExit(LocaleManager.translate("visu.backend.configFileMissingMessage"));
        }
        catch (IOException | URISyntaxException e)
        {
            showErrorAndExit(LocaleManager.translate("visu.backend.configFileErrorMessage"));
        }

        // Type and version are joined with no separator, and a missing key shows as the text
        // "null".
        VisuUtils.paintSplashVersion(ConfigFileConstants.getBuildType() + ConfigFileConstants.getBuildVersion());
        // Must follow load, since both paths are derived from the loaded data folder. Must precede
        // logging and port loading, whose files lie under that folder.
        createDirectories(ConfigFileConstants.getDataFolder(), ApplicationPaths.getResourcesFolder());
        try
        {
            AppLogger.configureFileLogging();
        }
        catch (IOException e)
        {
            showErrorAndExit(LocaleManager.translate("visu.backend.logFileErrorMessage"));
        }
        if (ProjectController.isAnotherInstanceRunning())
        {
            showErrorAndExit(LocaleManager.translate("visu.backend.visuAlreadyStartedErrorMessage"));
        }
        // Reads the settings file from the data folder, or creates it with default ports; creating
        // it needs the folder made above.
        PortConfig.loadPreferences();

        try
        {
            controller = new ProjectController();
        }
        catch (IOException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.tileDefinitionIOErrorMessage"), e);
        }
        catch (GeneralException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.tileDefinitionMissingErrorMessage"), e);
        }
        catch (PlainException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.tileDefinitionInvalidErrorMessage"), e);
        }
        catch (CorruptedFileException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.tileDefinitionCorrupt"), e);
        }
    }

    private static void showErrorDialog(String message)
    {
        ImageIcon icon = new ImageIcon(Application.class.getResource(ERROR_ICON_PATH));
        // A null parent centres the dialog on screen, and the call blocks until the user dismisses
        // it.
        JOptionPane.showMessageDialog(null, message, LocaleManager.translate("visu.common.applicationname"),
                JOptionPane.ERROR_MESSAGE, icon);
    }

    private static void showErrorAndExit(String message)
    {
        showErrorDialog(message);
        // System.exit does not return, so the constructor never continues past a failed step.
        System.exit(1);
    }

    public static void exitWithError(String message, Throwable e)
    {
        ExceptionReporter.reportException(e);
        showErrorAndExit(message);
    }

    /**
     * Unlike exitWithError, the process keeps running after the dialog closes.
     */
    public static void showError(String message, Throwable e)
    {
        ExceptionReporter.reportException(e);
        showErrorDialog(message);
    }

    /**
     * Paths that already exist are skipped; mkdirs also creates any missing parent folders.
     */
    public static void createDirectories(String... directories)
    {
        for (String directory : directories)
        {
            File file = new File(directory);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
    }

    private void startController(boolean openBrowser)
    {
        try
        {
            controller.connect(openBrowser);
        }
        catch (IOException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.browserStartErrorMessage"), e);
        }
        catch (InterruptedException e)
        {
            exitWithError(LocaleManager.translate("visu.backend.serverTimeoutErrorMessage"), e);
        }
    }

    /**
     * Starts the application.
     * 
     * @param args
     *            command line options
     */
    public static void main(String[] args)
    {
        Locale.setDefault(Locale.ENGLISH);
        Application application = null;

        try
        {
            boolean developerMode = CommandLineOption.DEVELOPER_MODE.isPresent(args);
            boolean noBrowser = CommandLineOption.NO_BROWSER.isPresent(args);
            boolean overrideRoot = CommandLineOption.OVERRIDE_ROOT.isPresent(args);
            application = new Application(developerMode, overrideRoot);
            // Browser opening is the default; the no_browser flag inverts it here.
            application.startController(!noBrowser);
        }
        catch (Throwable e)
        {
            showError(LocaleManager.translate("visu.backend.fatalErrorMessage"), e);
            // application stays null when the constructor itself threw, so there is no controller
            // to shut down.
            if (application != null)
            {
                application.controller.shutdown();
            }
            // Rethrowing lets the main thread end with the original exception after the dialog and
            // shutdown.
            throw e;
        }
    }
}
