package com.dravera.visu.model.model;

import static com.dravera.visu.common.utils.JsonAccessor.getInt;
import static com.dravera.visu.common.utils.VisuUtils.castModel;
import static com.dravera.visu.common.utils.VisuUtils.collectAncestors;
import static com.dravera.visu.common.utils.VisuUtils.resolveDefinitionChain;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.RuleDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.validation.Validator;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Extends 'ModelItem' to add 'index' property for ordering its instances.
 *
 */
public abstract class IndexedModelItem extends ModelItem
{
	/**
	 * JSON key for the index. Value {@value}.
	 */
	public static final String INDEX_KEY = "index";

	/**
	 * JSON key {@value}.
	 */
	public static final String VALIDATION_DEFINITIONS_KEY = "validationDefinitions";

	/**
	 * A feature to display arrows in validation messages.
	 */
	public  static final String ARROW_SEPARATOR = " "+'\u2192'+" ";

	/**
	 * The key for the model item type in translations (obtain by tile name in translations).
	 */
	public static final String TILE_TYPE_KEY = "tileType";

	/**
	 * The key for the model item name in translations.
	 */
	public static final String PROPERTY_NAME_KEY = "propertyName";

	/**
	 * Position within parent children list.
	 */
	private int index;

	/**
	 * List of all validations performed on this model item.
	 */
	protected transient List<Validator> validations;


	/**
	 * Create an empty indexed model item.
	 *
	 * @param type
	 */
	protected IndexedModelItem(final VisuObjectType type)
	{
		super(type);
		// The list starts empty, so applyRules in the other constructor can add to it.
		validations = new LinkedList<Validator>();
	}

	/**
	 * Create an indexed model item.
	 *
	 * @param type
	 * @param name
	 * @param id
	 * @param index
	 */
	protected IndexedModelItem(final VisuObjectType type, final String name, final UUID id, final int index, final List<RuleDefinition> definitions)
	{
		super(type, name, id);
		this.index = index;
		validations = new LinkedList<Validator>();
		// This calls an abstract method from the constructor. Subclass fields are not initialised
		// yet when it runs.
		applyRules(definitions);
	}

	/**
	 * Create validations according to the provided definitions.
	 *
	 * @param definitions The json objects defining the individual rules.
	 */
	public abstract void applyRules(List<RuleDefinition> definitions);

	/**
	 * @return The index within the parent children list.
	 */
	public final int getIndex()
	{
		return index;
	}

	/**
	 * Sets the index within the parent children list.
	 *
	 * @param index The new index.
	 */
	public final void setIndex(final int index)
	{
		this.index = index;
	}

	/**
	 * Add the provided rule to the validations list.
	 *
	 * @param validation The validation to perform with this object.
	 */
	protected final void addValidation(final Validator validation)
	{
		validations.add(validation);
	}

	/**
	 * @return `true` if this item is a child item of another item that failed a validation and should therefore not cause any problems.
	 * `false` otherwise.
	 */
	protected boolean hasInheritedFailure()
	{
		// This default only delegates up the tree. It is false at the first ancestor that is not
		// an IndexedModelItem, unless some class on the path overrides it.
		if (getParent() instanceof IndexedModelItem)
		{
			return ((IndexedModelItem) getParent()).hasInheritedFailure();
		}
		else
		{
			return false;
		}
	}

	/**
	 * @return `true` if any validation result of this element changed, `false` otherwise.
	 *
	 * @see com.dravera.visu.model.model.ModelItem#isValid()
	 * @see com.dravera.visu.model.validation.Validator
	 */
	@Override
	public boolean isValid() {
		boolean changed = false;
		boolean updateMessages = false;
		for (final Validator validation : validations) {
			// Every validator runs, even after an earlier one changed a result.
			boolean validationFailed = !(validation.isValid(this));
			changed |= applyValidation(validation, validationFailed);
			//Indicates parent values could have been changed and new translation parameters will have to be computed
			updateMessages |= validation.consumeTranslationParametersUpdate() && validationFailed && !hasInheritedFailure();
		}
		return changed || updateMessages;
	}

	/**
	 * Applies the result of the provided validation.
	 *
	 * @param validation that has to be applied
	 * @param validationFailed whether the validation failed
	 * @return true if the stored validation result changed, false otherwise.
	 */
	protected boolean applyValidation(final Validator validation, final boolean validationFailed)
	{
		//Extra handling of tile properties
		final Tile tile = VisuUtils.castModel(this, Tile.class);
		// add translation parameters relevant for all translations of tile properties
		if (tile != null)
		{
			// This writes into the validator's own maps, so the values stay there for later calls.
			validation.getPropertyNamesMap().put(PROPERTY_NAME_KEY, getName());
			validation.setTranslationParameter(IndexedModelItem.TILE_TYPE_KEY, tile.getTileType());
		}
		// The key is the validator's class name, so two validators of the same class share one
		// stored result. Failures are suppressed while an ancestor has failed.
		return updateValidation(
			validation.getClass().getName(), null, validationFailed && !hasInheritedFailure(),
			validation.getSeverity(), validation.getKey(), validation.getPropertyNamesMap(), validation.getTranslationParametersMap()
		);
	}

	@Override
	protected String getDisplayName()
	{
		//Resolve tile for translation values
		final Tile tile = VisuUtils.castModel(this, Tile.class);
		if (tile == null)
		{
			//Not part of a tile, use the plain name
			return super.getDisplayName();
		}
		// The tile's parent must be non-null, or this throws.
		final VisuNode parent = tile.getParent();
		//Check for complex page name
		if (parent.getType() == VisuObjectType.SCREEN)
		{
			// A SCREEN parent is assumed to be a Page. This produces, for example, "[3] Title →
			// tile".
			final Page page = (Page)parent;
			//e.g. [name] title -> tilename
			return '[' + page.getName() + "] " + page.getTitle(VisuUtils.toProject(this).getProjectLanguage()) + ARROW_SEPARATOR + tile.getName();
		}
		//Tile when parent is navigation
		return parent.getName() + ARROW_SEPARATOR + tile.getName();
	}

	@Override
	public void loadChild(final int version, final JsonObject json, final DefinitionLoader definitionLoader) throws ChainedException, IOException, CorruptedFileException
	{
		super.loadChild(version, json, definitionLoader);
		// This assumes the item sits inside a Tile. If castModel returns null, this throws.
		final TileDefinition tileDefinition = definitionLoader.getTile(castModel(this, Tile.class).getTileType());
		final PropertyDefinition definition = resolveDefinitionChain(collectAncestors(this), tileDefinition, definitionLoader.getSchemas());

		if (definition != null && definition.getValidationDefinitions() != null)
		{
			// Rules are applied on top of any validations that already exist. They are not cleared
			// first.
			applyRules(definition.getValidationDefinitions());
		}
		// This is called even when no definition was resolved, with null.
		onDefinitionLoaded(definition);
	}

	@Override
	public void loadFromJson(final JsonObject json, final DefinitionLoader definitionLoader) throws ChainedException, IOException
	{
		super.loadFromJson(json, definitionLoader);
		final TileDefinition tileDefinition = definitionLoader.getTile(castModel(this, Tile.class).getTileType());
		final PropertyDefinition definition = resolveDefinitionChain(collectAncestors(this), tileDefinition, definitionLoader.getSchemas());

		if (definition != null && definition.getValidationDefinitions() != null)
		{
			applyRules(definition.getValidationDefinitions());
		}
		onDefinitionLoaded(definition);
	}

	/**
	 * Executes code once the associated property definition has been resolved.
	 *
	 * @param definition The resolved property definition
	 */
	protected void onDefinitionLoaded(final PropertyDefinition definition)
	{
		// By default does nothing
	}

	@Override
	protected void readFields(final JsonObject json) throws ChainedException
	{
		super.readFields(json);
		try
		{
			// Index is required. A missing index fails the whole item.
			setIndex(getInt(json, INDEX_KEY));
		}
		catch (FieldNotFoundException
				| ChainedException e)
		{
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	/**
	 * Makes a copy of the item. This method should return the same type item as the object is itself
	 *
	 * @return Copy of this object
	 */
	public abstract IndexedModelItem copy();

	public List<Validator> getValidations()
	{
		return validations;
	}

	public void setValidations(final List<Validator> validations)
	{
		this.validations = validations;
	}
}
