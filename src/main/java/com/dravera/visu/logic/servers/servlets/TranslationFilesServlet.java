package com.dravera.visu.logic.servers.servlets;

import com.google.gson.JsonObject;
import com.dravera.visu.Application;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.GeneralException;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.controllers.ProjectSession;
import com.dravera.visu.logic.enums.ResourceType;
import com.dravera.visu.model.model.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TranslationFilesServlet extends HttpServlet {
	private static final long serialVersionUID = -8336205462577630709L;
	/** The Extension used by the .properties files. */
	public static final String PROPERTIES_EXTENSION = ".properties";
	private final ProjectController controller;

	public TranslationFilesServlet(final ProjectController _controller) {
		this.controller = _controller;
	}

	@Override
	protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
		JSONObject result = new JSONObject();
		switch (request.getPathInfo().substring(1, 3).toUpperCase()) {
		case "PL":
			result = getProjectTranslations(request.getPathInfo().substring(4));
			break;
		case "TL":
			result = getToolTranslations(request.getPathInfo().substring(4));
			break;
		default:
			break;
		}

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		try {
			result.write(response.getWriter());
		} catch (final JSONException e) {
			ExceptionReporter.reportException(e);

			// notify the frontend about the translation file status
			final String message = VisuUtils.buildResponseJson(ResourceType.TRANSLATIONFILESSTATUS.toString(), HttpServletResponse.SC_OK, null);
			this.controller.broadcast(message);
		}
	}

	/**
	 * Reads all tool translations and converts them to JSONObjects
	 *
	 * @param locale
	 *            The language of the visu tool
	 * @return A JSONObject with all tool translations
	 * @throws IOException
	 */
	private static JSONObject getToolTranslations(final String locale) throws IOException {
		final JSONObject result = new JSONObject();
		try {
			final Properties properties = loadToolProperties(locale);
			putProperties(result, properties, true);
		} catch (final JSONException | GeneralException e) {
			Application.exitWithError(LocaleManager.translate("visu.backend.toolLanguageFilesIOErrorMessage"), e);
		}

		return result;
	}

	/**
	 * Reads all translations of a project and converts them to JSONObjects
	 *
	 * @param locale
	 *            The language of the visu project
	 * @return A JSONObject with all project translations
	 * @throws IOException
	 */
	private JSONObject getProjectTranslations(final String locale) throws IOException {
		final JSONObject result = new JSONObject();
		final Project currentProject = this.controller.getCurrentProject().getProject();
		try {
			final Properties properties = loadProjectProperties(currentProject, locale);
			putProperties(result, properties, true);
		} catch (GeneralException | JSONException e) {
			ExceptionReporter.reportException(e);

			// send the data about the project to the frontend
			final JsonObject data = new JsonObject();
			data.addProperty("projectUUID", currentProject.getId().toString());
			data.addProperty("path", ProjectSession.getLanguageFilePath(currentProject, locale));
			final String message = VisuUtils.buildResponseJson(ResourceType.TRANSLATIONFILESSTATUS.toString(), HttpServletResponse.SC_OK, data);
			this.controller.broadcast(message);
		}

		return result;
	}

	/**
	 * Loads a properties file of the current project, specified by the language
	 *
	 * @param currentProject
	 *            The current visu project
	 * @param locale
	 *            The language of the visu project which should be loaded
	 * @return The properties file of the project
	 * @throws IOException
	 * @throws GeneralException
	 */
	private static Properties loadProjectProperties(final Project currentProject, final String locale) throws GeneralException, IOException {
		final Properties properties = new Properties();
		final String pathToFile = ProjectSession.getLanguageFilePath(currentProject, locale);
		final File propertiesFile = new File(pathToFile);
		if (propertiesFile.exists()) {
			try (final FileInputStream inputStream = new FileInputStream(propertiesFile)) {
				properties.load(new InputStreamReader(inputStream, "UTF-8"));
			}
		} else {
			throw new GeneralException();
		}

		return properties;
	}

	/**
	 * Loads all translations of the visu tool specified by the language
	 *
	 * @param locale
	 *            Language of the visu tool translations
	 * @return The properties file with all visu translations
	 * @throws IOException
	 * @throws GeneralException
	 */
	private static Properties loadToolProperties(final String locale) throws GeneralException, IOException {
		final Properties properties = new Properties();
		final String pathToFile = ConfigFileConstants.getToolLanguagesLocation() + File.separator + locale + PROPERTIES_EXTENSION;
		final File propertiesFile = new File(pathToFile);
		if (propertiesFile.exists()) {
			try (final FileInputStream inputStream = new FileInputStream(propertiesFile)) {
				properties.load(new InputStreamReader(inputStream, "UTF-8"));
			}
		} else {
			throw new GeneralException();
		}

		return properties;
	}

	/**
	 * This method is not used! Loads a properties file from the backend strings location.
	 *
	 * @param fileSuffix
	 *            The name of the file without extension
	 * @return The loaded properties
	 * @throws GeneralException
	 */
	private static Properties loadDefaultProperties(final String fileSuffix) throws GeneralException, IOException {
		final Properties properties = new Properties();
		final String defaultPropertiesFilePath = ConfigFileConstants.getBackendStringsLocation() + File.separator + fileSuffix + PROPERTIES_EXTENSION;
		final File defaultPropertiesFile = new File(defaultPropertiesFilePath);
		if (defaultPropertiesFile.exists()) {
			try (final FileInputStream inputStream = new FileInputStream(defaultPropertiesFile)) {
				properties.load(new InputStreamReader(inputStream, "UTF-8"));
			}
		} else {
			throw new GeneralException();
		}

		return properties;
	}

	/**
	 * Converts the data of the properties file into a JSONObject
	 *
	 * @param jsonObject
	 *            The JSONObject to print into
	 * @param properties
	 *            The properties file to print
	 * @param warn
	 *            If false, a duplicate key causes an exception; otherwise it is overwritten.
	 * @throws JSONException
	 */
	private static void putProperties(final JSONObject jsonObject, final Properties properties, final boolean warn) throws JSONException {
		for (final String key : properties.stringPropertyNames()) {
			final String value = properties.getProperty(key);

			final String[] translationLevels = key.split("\\.");
			JSONObject currentTranslationTree = jsonObject;
			for (int i = 0; i < translationLevels.length; ++i) {
				final String currentLevel = translationLevels[i];
				// not yet at the end of the key, descend into the nested object
				if (i < translationLevels.length - 1) {
					// if the current key isn't already present, create it
					if (!currentTranslationTree.has(currentLevel)) {
						currentTranslationTree.put(currentLevel, new JSONObject());
					}
					// if the element is a JSONObject, go down this path
					final Object existingValue = currentTranslationTree.get(currentLevel);
					if (existingValue instanceof JSONObject) {
						currentTranslationTree = (JSONObject) existingValue;
					} else {
						throw new JSONException("key structure collision for: " + currentLevel);
					}
				} else {
					if (currentTranslationTree.has(currentLevel)) {
						final Object existingValue = currentTranslationTree.get(currentLevel);
						if (!(existingValue instanceof String)) {
							throw new JSONException("key structure collision for: " + currentLevel);
						}
						// theres already a key with this name
						if (!warn) {
							throw new JSONException("duplicate key: " + currentLevel);
						}
					}
					currentTranslationTree.put(currentLevel, value);
				}
			}
		}
	}
}
