package com.dravera.visu.logic.commands.project;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * This class is used for deserialization in the {@link ImportImagesCommand}.
 */
class PathListTypeToken extends TypeToken<List<String>> {};
