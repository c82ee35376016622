package com.dravera.visu.model.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.enums.Scope;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.translations.TranslationEntry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A screen with a template reference and a title per language, keyed by lower-cased language code.
 */
public final class Page extends AbstractScreen {

    /**
     * The screen type identifier.
     */
    protected static final VisuObjectType SCREEN_TYPE = VisuObjectType.SCREEN;

    /**
     * The name of the property template.
     */
    public static final String TEMPLATE_KEY = "template";

    /**
     * The name of the page title.
     */
    public static final String TITLE_KEY = "title";

    /**
     * The key for the identifier of the validation bundle.
     */
    protected static final String TEMPLATE_VALIDATION_KEY = "template_validation";

    /**
     * The template value key.
     */
    private static final String TEMPLATE_VALUE_KEY = "templateValue";

    /**
     * The template name.
     */
    private final NamedValue template;

    /**
     * The title of the page.
     */
    private final Map<String, String> title;

    /**
     * The page constructor.
     *
     * @param name
     *            the name of the page
     * @param parent
     *            the parent identifier
     * @param template
     *            the template
     * @param title
     *            the title
     * @param language
     *            the display language used to set the title
     */
    protected Page(final String name, final UUID parent, final String template, final String title, final String language) {
        super(SCREEN_TYPE, name, parent);

        this.template = new NamedValue(TEMPLATE_KEY, Scope.TEMPLATE);
        this.title = new HashMap<>();
        // Calling setTitle with a null language would throw, because it lower-cases the key.
        setTemplateName(template);
        setTitle(language, title);
    }

    /**
     * The page constructor used for cloning.
     */
    protected Page() {
        super(SCREEN_TYPE);

        this.template = new NamedValue(TEMPLATE_KEY, Scope.TEMPLATE);
        this.title = new HashMap<>();
    }

    @Override
    public final List<TranslationEntry> getTranslations(final String language) {
        final List<TranslationEntry> translations = super.getTranslations(language);

        // The title for a language with no entry is added as an empty string.
        translations.add(new TranslationEntry(TITLE_KEY, getTitle(language)));

        return translations;
    }

    @Override
    public final List<NamedValue> getItemsByType(final Scope type) {
        final List<NamedValue> values = super.getItemsByType(type);
        switch (type) {
        case TEMPLATE:
            values.add(template);
            break;
        default:
            break;
        }
        return values;
    }

    /**
     * Gets the template name.
     *
     * @return the template name
     */
    public String getTemplateName() {
        return template.getValue();
    }

    /**
     * Sets the template name.
     *
     * @param template
     *            the template to set
     */
    public void setTemplateName(final String template) {
        this.template.setValue(template);
    }

    /**
     * Gets the title.
     *
     * @param language
     *            the display language. if null, an empty title is returned
     * @return the title
     */
    public String getTitle(final String language) {
        String value = null;
        if (language != null) {
            // Keys are stored lower-cased, so lookups ignore case.
            value = title.get(language.toLowerCase());
        }
        return value == null ? "" : value;
    }

    /**
     * Sets the title.
     *
     * @param language
     *            the display language
     * @param title
     *            the title
     */
    public void setTitle(final String language, final String title) {
        this.title.put(language.toLowerCase(), title);
    }

    @Override
    public void checkNames(final Set<String> displayLanguages) {
        super.checkNames(displayLanguages);

        // remove translations, which are not linked to any display language
        if (title.keySet().retainAll(displayLanguages)) {
            setEnabled(true);
        }
    }

    @Override
    protected int computeWidth(final Project project) {
        final TemplateMargins template = project.getTemplateByName(getTemplateName());
        if (template != null) {
            // Usable width is the display columns minus the left and right margins; for example,
            // 80 - 2 - 3 = 75.
            return project.getDisplay().getColumns() - template.getRight() - template.getLeft();
        }
        // If no template with this name exists, the base size is used instead.
        return super.computeWidth(project);
    }

    @Override
    protected int computeHeight(final Project project) {
        final TemplateMargins template = project.getTemplateByName(getTemplateName());
        if (template != null) {
            return project.getDisplay().getRows() - template.getTop() - template.getBottom();
        }
        return super.computeHeight(project);
    }

    @Override
    public boolean isValid() {
        boolean valid = super.isValid();

        // validate and mark template
        final boolean templateExists = !getTemplateName().isEmpty()
                ? VisuUtils.toProject(this).getTemplateByName(getTemplateName()) != null : true;

        final Map<String, String> translationParameters = new HashMap<>();
        translationParameters.put(TEMPLATE_VALUE_KEY, getTemplateName());

        // Marks the template field with an error when the named template is missing.
        valid |= updateValidation(TEMPLATE_VALIDATION_KEY, TEMPLATE_KEY, !templateExists, Severity.ERROR,
                "templateDoesNotExist", null, translationParameters);

        return valid;
    }

    @Override
    protected void readFields(final JsonObject json) throws ChainedException {
        super.readFields(json);
        try {
            // read template
            setTemplateName(JsonAccessor.getString(json, TEMPLATE_KEY));

            // read title
            for (final Map.Entry<String, JsonElement> entry : JsonAccessor.getEntries(json, TITLE_KEY)) {
                setTitle(entry.getKey(), JsonAccessor.asString(entry.getValue()));
            }

        } catch (final FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
        }
    }

    @Override
    public String getFolderName() {
        return "pages";
    }
}
