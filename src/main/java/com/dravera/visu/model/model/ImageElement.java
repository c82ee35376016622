/*
 * Models an image item whose validity also depends on a file named after the item existing in its
 * project's resources directory. isValid combines the inherited result with an error-level
 * validation entry that updateValidation sets from the file check, passing the image path and name
 * as problem parameters.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.utils.LocaleManager;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Representation of an image in a visualization
 * 
 */
public final class ImageElement extends ModelItem {

	protected static final String IMAGE_EXISTS_VALIDATION = "image_exists_validation";
	protected static final String IMAGE_PATH = "imagePath";
	public static final String IMAGE_NAME = "imageName";
	private static final String PROBLEMS_ERROR_MESSAGE_KEY = "visu.backend.problemsErrorMessage";

	public static final VisuObjectType IMAGE_TYPE = VisuObjectType.IMAGE;

	public ImageElement(String name, UUID id) {
		super(IMAGE_TYPE, name, id);
	}

	public ImageElement() {
		super(IMAGE_TYPE);
	}

	@Override
	protected String getDisplayName() {
		// Joins the translated problems message, an arrow and the name, e.g. name "logo.png" gives
		// "<translated text> → logo.png".
		return LocaleManager.translate(PROBLEMS_ERROR_MESSAGE_KEY) + " \u2192 " + getName();
	}

	@Override
	public boolean isValid() {
		boolean isValid = super.isValid();

		Project project = VisuUtils.toProject(this);
		// Resources directory of the project's file plus separator plus item name, e.g.
		// "<resources>/logo.png".
		String originPath = VisuUtils.getResourcesPath(project.getFileName()) + File.separator + getName();
		boolean imageExists = new File(VisuUtils.getResourcesPath(project.getFileName()) + File.separator + getName()).exists();
		Map<String, String> propertyParams = new HashMap<>();
		Map<String, String> problemParams = new HashMap<>();
		problemParams.put(IMAGE_PATH, originPath);
		problemParams.put(IMAGE_NAME, getName());
		// Passes !imageExists as the condition, so only a missing file triggers the entry; the
		// property map stays empty.
		isValid |= updateValidation(IMAGE_EXISTS_VALIDATION, null, !imageExists, Severity.ERROR, "imageFileMissing", propertyParams,
				problemParams);

		return isValid;
	}

    @Override
    protected void readFields(JsonObject json) throws ChainedException {
        // No image-specific fields are read beyond the superclass.
        super.readFields(json);
    }

}
