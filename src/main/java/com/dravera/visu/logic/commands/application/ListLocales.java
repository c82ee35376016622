/*
 * Lists the locales that the resource pack under the configured tool-languages location supports,
 * and returns an array of maps that each hold a code and a capitalised native language name. Codes
 * go through getRawParam, which widens the bare "en" and "de" codes to regional tags and passes
 * any other language code through unchanged.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.ie.framework.resourcepack.locales.Locales;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.commands.SimpleCommand;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Lists all supported locales.
 */
public final class ListLocales extends SimpleCommand {

	private static final String KEY_CODE = "code";
	private static final String KEY_LANG = "lang";

	private static final String LOCALE_EN = "en";
	private static final String LOCALE_DE = "de";

	public ListLocales(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public boolean isValid() {
		// Adds no parameter checks of its own, because the command reads no input.
		return super.isValid();
	}

	@Override
	public void execute() {
		final String available = ConfigFileConstants.getAvailableToolLanguagesLocation();
		final File toolsResourcePath = new File(available);
		final Locales allLocales = new Locales(toolsResourcePath);
		final List<Locale> supported = allLocales.getSupportedLocales();

		// get the language names and codes from the supported locales
		final Map<String, String>[] localeData = new HashMap[supported.size()];

		for (int i = 0; i < supported.size(); ++i) {
			final Locale locale = supported.get(i);
			final HashMap<String, String> map = new HashMap<>();
			// Only the language part is used, so a supported "de-AT" and a supported "de-DE" both
			// end up as "de-DE" here.
			map.put(KEY_CODE, getRawParam(locale.getLanguage()));
			map.put(KEY_LANG, VisuUtils.capitalize(locale.getDisplayLanguage(locale)));
			localeData[i] = map;
		}

		putData(localeData);
		succeed();
	}

	/**
	 * Maps "en" to "en-GB" and "de" to "de-DE"; any other value, for example "fr", is returned
	 * unchanged.
	 */
	private String getRawParam(String string) {
		String tag = string;
		if (string.equals(LOCALE_EN)) {
			tag = "en-GB";
		}
		if (string.equals(LOCALE_DE)) {
			tag = "de-DE";
		}
		return tag;
	}
}
