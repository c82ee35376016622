/*
 * Turns each culture code supplied by the inherited listCultures into an entry holding the
 * language name, the country name and the original code, and returns the entries in the same
 * order.
 */
package com.dravera.visu.logic.commands.application;

import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.ProjectController;
import com.dravera.visu.logic.enums.VisuAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Returns a list of the available languages for the application.
 */
public final class ListLanguages extends KendoCultureListCommand {

	public ListLanguages(final VisuAction node, final UUID traceId, final ProjectController controller,
			final Map<String, Object> data) {

		super(node, traceId, controller, data);
	}

	@Override
	public void execute() {
		List<Map<String, String>> cultureList = new ArrayList<>();

		for (String localeCode : listCultures()) {
			Locale locale = Locale.forLanguageTag(localeCode);
			// Names are rendered in the locale's own language, so "de-DE" gives "Deutsch" and
			// "Deutschland"; a code with no region, such as "fr", yields an empty country.
			String language = locale.getDisplayLanguage(locale);
			String country = locale.getDisplayCountry(locale);

			HashMap<String, String> map = new HashMap<>();
			map.put("langName", VisuUtils.capitalize(language));
			map.put("country", country);
			map.put("localeCode", localeCode);
			cultureList.add(map);
		}

		putData(cultureList);
		succeed();
	}
}
