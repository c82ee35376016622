/*
 * Models a language entry holding a locale string and an optional image name. Validation checks
 * that a non-empty image name matches an image in the owning project and records an error
 * otherwise. Reading from JSON fills both fields and, when an owning project is found, registers
 * the image name with that project's lock tracker under this item's id.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A representation of a visualization language in {@link Project}s
 * 
 *
 */
public final class LanguageElement extends ModelItem {

	/** Type identifier for languages */
	protected static final VisuObjectType LANGUAGE_TYPE = VisuObjectType.LANGUAGE;

	private static final String PROPERTY_NAME_KEY = "propertyName";
	private static final String LOCALE_KEY = "locale";
	public static final String IMAGE_KEY = "image";
    /**
     * A distinct empty string used as the default image, meaning no image is set.
     */
    public static final String EMPTY = new String();
    
    protected static final String IMAGE_VALIDATION = "image_validation";

    private String locale;
    private String image;

    protected LanguageElement() {
        super(LANGUAGE_TYPE);
    }

    protected LanguageElement(String name, UUID id, String locale) {
        super(LANGUAGE_TYPE, name, id);
        setLocale(locale);
        // New languages start with no image, so validation skips the image lookup until one is
        // set.
        setImage(EMPTY);
    }

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean isValid() {
		boolean isValid = super.isValid();
		boolean isImageExisting = true;
		// An empty image name counts as existing and needs no lookup; for example "" passes
		// straight through, while "flag" passes only if the project has an image named "flag".
		if (!getImage().isEmpty()) {
			Project project = VisuUtils.toProject(this);
			ImageElement img = project.getImageByName(getImage());
			isImageExisting = img != null;
		}

		Map<String, String> problemParams = new HashMap<>();
		Map<String, String> propertyParams = new HashMap<>();

		problemParams.put(ImageElement.IMAGE_NAME, getImage());

		propertyParams.put(PROPERTY_NAME_KEY, IMAGE_KEY);

		// The result is ORed with the parent check's result, so a true from either call makes the
		// method return true.
		isValid |= updateValidation(IMAGE_VALIDATION, null, !isImageExisting, Severity.ERROR, "imageDoesNotExist", propertyParams,
				problemParams);

		return isValid;
	}

    @Override
    protected void readFields(JsonObject json) throws ChainedException {
        super.readFields(json);

        try {
            setLocale(JsonAccessor.getString(json, LOCALE_KEY));
            setImage(JsonAccessor.getString(json, IMAGE_KEY));

            // The image is read before this step, so the tracker receives the JSON value, which
            // may be empty.
            Project project = VisuUtils.toProject(this);
            // Registration is skipped when no owning project is found.
            if (project != null) {
                project.getLockTracker().setResource(getId(), getImage());
            }
        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
        }
    }
}
