package com.dravera.visu.model.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps the generic List<String> type at runtime, so Gson can use it.
 */
final class StringListTypeToken extends TypeToken<List<String>> {
    // type token for a list of strings
}
