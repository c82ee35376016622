package com.dravera.ie.framework.resourcepack.locales;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the resource-pack framework's {@code Locales} (outside code, not in this repository),
 * with the two members ListLocales calls. It lists the languages a folder of tool strings offers:
 * every {@code <tag>.properties} file or {@code <tag>/} folder names one language, where the tag is a
 * language tag such as {@code en-GB} (or {@code en_GB}). Each language counts once, as a
 * language-only locale, in the sorted order of the entries.
 */
public class Locales {

	private static final String PROPERTIES_EXTENSION = ".properties";

	private final File directory;

	public Locales(final File directory) {
		this.directory = directory;
	}

	/**
	 * @return the distinct language-only locales found in the folder; empty if it cannot be listed.
	 */
	public List<Locale> getSupportedLocales() {
		final Set<Locale> locales = new LinkedHashSet<>();
		final File[] entries = directory.listFiles();
		if (entries == null) {
			return new ArrayList<>();
		}
		Arrays.sort(entries);
		for (final File entry : entries) {
			String tag = entry.getName();
			if (entry.isFile() && tag.endsWith(PROPERTIES_EXTENSION)) {
				tag = tag.substring(0, tag.length() - PROPERTIES_EXTENSION.length());
			} else if (!entry.isDirectory()) {
				continue;
			}
			final String language = Locale.forLanguageTag(tag.replace('_', '-')).getLanguage();
			if (!language.isEmpty()) {
				locales.add(new Locale(language));
			}
		}
		return new ArrayList<>(locales);
	}
}
