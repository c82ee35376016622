package com.dravera.visu.model.model;

import static com.dravera.visu.common.utils.JsonAccessor.asObject;
import static com.dravera.visu.common.utils.JsonAccessor.getEntries;
import static com.dravera.visu.common.utils.JsonAccessor.getEnum;
import static com.dravera.visu.common.utils.JsonAccessor.getString;
import static com.dravera.visu.common.utils.JsonAccessor.getUuid;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.enums.ProblemTarget;
import com.dravera.visu.model.enums.Scope;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.migrators.MigratorFactory;
import com.dravera.visu.model.translations.TranslationEntry;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * Abstract class representing an item for the model. Provides abstract methods and shared implementations.
 */
public abstract class ModelItem implements ElementListener, VisuNode
{
	/**
	 *Value {@value}, the identifier for folders, they have this value appended to the type.
	 */
	public static final String FOLDER_SUFFIX = "_folder";

	/**
	 * Value {@value}, the max length for names.
	 */
	public static final int MAX_NAME_LENGTH = 128;

	/**
	 * Value {@value}, the max length for texts.
	 */
	public static final int MAX_TEXT_LENGTH = 2048;

	/**
	 * The key in json for the element type. Value {@value}.
	 */
	public static final String TYPE_KEY = "type";

	/**
	 * The key in json for the element name. Value {@value}.
	 */
	public static final String NAME_KEY = "name";

	/**
	 * The key in json for the element id. Value {@value}.
	 */
	public static final String UUID_KEY = "uuid";

	/**
	 * The key in json for the children. Value {@value}.
	 */
	public static final String CHILDREN_KEY = "children";

	/**
	 * The validation key for the name length.
	 */
	protected static final String NAME_VALIDATION_KEY = "name_validation";

	/**
	 * The validation key for empty name.
	 */
	protected static final String EMPTY_NAME_VALIDATION_KEY = "empty_name_validation";

	/**
	 * The object type (page, datapoint...).
	 */
	private final VisuObjectType type;

	/**
	 * The plain element name (name of the datapoint...).
	 */
	private String name;

	/**
	 * The unique id, used to match json and model object.
	 */
	private UUID uuid;

	/**
	 * The parent object for this item.
	 */
	private transient VisuNode parent;

	/**
	 * The childrens undder this item.
	 */
	private final Map<UUID, VisuNode> children;

	/**
	 * The validation results.
	 */
	private final transient Map<String, Problem> validationResults;

	/**
	 * The item note.
	 */
	private transient String note;

	/**
	 * Creates a new model item with the provided type.
	 *
	 * @param type The object type (page, property, datapoint...).
	 */
	protected ModelItem(final VisuObjectType type)
	{
		this.type = type;
		// The parent starts out null, so setEnabled and isEnabled report false and change nothing
		// until the item is attached to a parent.
		setParent(null);
		// Insertion order is kept, so getChildren returns children in the order they were added. A
		// child added again with the same id replaces the earlier entry and keeps its original
		// position.
		children = new LinkedHashMap<>();
		validationResults = new LinkedHashMap<>();
	}

	/**
	 * Creates a new model item with a provided type, name and id.
	 *
	 * @param type The object type (page, property, datapoint...).
	 * @param name The plain name of the item, will also be used for display.
	 * @param uuid The uniue id of the item.
	 */
	protected ModelItem(final VisuObjectType type, final String name, final UUID uuid)
	{
		this(type);
		setName(name);
		setId(uuid);
	}

	/* ----------------------------------------------------------- Implement VisuNode ---------------------------------------------------------- */

	/* --------------------- implement interface  --------------------- */
	@Override
	public final VisuObjectType getType()
	{
		return type;
	}

	/* ----- plain properties ----- */

	@Override
	public final String getName()
	{
		return name;
	}

	@Override
	public final void setName(final String name)
	{
		// The parent is read before the name changes, so the same parent gets both the remove and
		// the re-add. The remove also clears this item's parent link, and addChild sets it again.
		final VisuNode parent = getParent();
		//Temporarily remove this item from the parent while renaming.
		if (parent != null)
		{
			// Removing the child untracks it and marks the owning file item dirty. Re-adding it
			// tracks it again under the new name.
			parent.removeChild(this);
		}
		this.name = name;
		//After this item has been renamed, add it to the parent again.
		if (parent != null)
		{
			parent.addChild(this);
		}
	}

	/**
	 * Returns the list of datapoint items, formatter items and/or translation items (according to the scope of this item's type) which contain references to the old name of this item.
	 * The references are updated to the current name.
	 *
	 * @param model			 The model, either the project or the tracked model
	 * @param oldName		 The old name of this item which was used in the project
	 *
	 * @return The list of name containing items
	 */
	private List<NamedValue> collectReferences(final VisuNode model, final String oldName)
	{
		// This is not a pure collector. Every matching value is rewritten to the new name, and the
		// model is marked changed, before the value is returned.
		final List<NamedValue> references = new LinkedList<>();
		//Get list of name containing items only from relevant scope (datapoint,formatter,translation)
		for (final NamedValue elem: model.getItemsByType(type.getScope()))
		{
			//Only replace entries referencing the old name
			if (elem.getValue().equals(oldName))
			{
				// getName() already returns the new name at this point, because getProperties
				// renames the item before collecting references.
				elem.setValue(getName());
				//Mark the model as changed
				model.setEnabled(true);
				references.add(elem);
			}
		}
		return references;
	}

	/**
	 * Returns map of paths and their associated properties, which have values that were also changed on this entry.
	 *
	 * @param model The (sub) model
	 * @param references The elements affected by change in name
	 *
	 * @return The returned map of properties
	 *
	 */
	private static Map<String, JsonObject> buildPropertyMap(final VisuNode model, final List<NamedValue> references)
	{
		final Map<String, JsonObject> properties = new HashMap<>();
		//Will only be included in map if properties exist for path
		if (!references.isEmpty())
		{
			// All references for one model are merged into a single JsonObject keyed by value
			// name. For example, two references named "a" and "b" become {"a": new, "b": new}
			// under the model's path.
			JsonObject property = new JsonObject();
			//All properties get assigned to their corresspoding path in map
			for (final NamedValue elem : references)
			{
				property.addProperty(elem.getName(), elem.getValue());
			}
			// A model with no references contributes no entry, so the result stays empty when
			// nothing referenced the old name.
			properties.put(VisuUtils.buildModelPath(model), property);
		}
		return properties;
	}

	/**
	 * Renames this item to the provided name and returns the properties of all affected items in the model and variable tracker.
	 *
	 * @param name The new item name.
	 * @return Map of properties which have to be renamed, empty if the name change did not affect other items
	 */
	@Override
	public final Map<String,JsonObject> getProperties(final String name)
	{
		// The old name has to be captured before setName, because the reference search matches on
		// the old value.
		final String oldName = getName();
		setName(name);

		//Map of all affected items and their paths
		final Map<String, JsonObject> properties = new HashMap<>();

		// If this item is not attached to a project, the reference search below is called on a
		// null project.
		final Project project = VisuUtils.toProject(this);
		// putAll replaces earlier entries that share a path. If a tracked node builds the same
		// model path as the project, its properties win.
		properties.putAll(buildPropertyMap(project, collectReferences(project, oldName)));

		for (final VisuNode model: project.getVariableTracker().getObjects())
		{
			properties.putAll(buildPropertyMap(model, collectReferences(model, oldName)));
		}
		return properties;
	}

	/**
	 * Returns a list of all translation entries for this element with specified key.
	 * @param translationIdentifier The translation identifier, used as key in language file.
	 *
	 * @return The translations for the provided identifier
	 */
	@Override
	public List<TranslationEntry> getTranslations(final String translationIdentifier)
	{
		// By default there are no translations. A fresh mutable list is returned each time.
		return new LinkedList<>();
	}

	@Override
	public List<NamedValue> getItemsByType(final Scope scope)
	{
		//Empty implementation by default
		return new LinkedList<>();
	}

	/* ----- indexing ----- */

	@Override
	public final UUID getId()
	{
		return uuid;
	}

	@Override
	public final void setId(final UUID uuid)
	{
		this.uuid = uuid;
	}

	@Override
	public final VisuNode getParent()
	{
		return parent;
	}

	@Override
	public final void setParent(final VisuNode parent)
	{
		this.parent = parent;
	}

	@Override
	public final Collection<VisuNode> getChildren()
	{
		return children.values();
	}

	@Override
	public final VisuNode findChild(final UUID uuid)
	{
		return children.get(uuid);
	}

	@Override
	public void addChild(final VisuNode child)
	{
		// The owning file item is marked dirty before the child is inserted, even when the same
		// child is re-added.
		setEnabled(true);
		// The child's id must be set before it is added. Changing the id afterwards leaves the
		// child stored under its old key.
		children.put(child.getId(), child);
		child.setParent(this);

		final Project project = VisuUtils.toProject(this);
		if (project != null)
		{
			//Items stored in their own file get their path set from their source
			if (child instanceof ProjectSettings)
			{
				((ProjectSettings)child).setLabel(((ProjectSettings)child).getSource());
			}
			// Tracking only happens once the item is attached to a project; addObject then
			// registers the child's whole subtree, including children added while detached.
			project.getVariableTracker().addObject(child);
		}
	}

	@Override
	public void removeChild(final VisuNode child)
	{
		setEnabled(true);
		final Project project = VisuUtils.toProject(this);
		if (project != null)
		{
			// The child is untracked before its parent link is cleared, so the tracker still sees
			// its position in the tree.
			project.getVariableTracker().removeObject(child);
		}
		child.setParent(null);
		// Removal goes by id, so the child must still carry the id it was added with.
		children.remove(child.getId());
	}

	/* ----- validation ----- */

	@Override
	public boolean isValid()
	{
		//Check the short name length and empty shortname
		return updateValidation(NAME_VALIDATION_KEY, NAME_KEY, getName().length() > MAX_NAME_LENGTH, Severity.WARNING, "shortLengthExceeded")
			| updateValidation(EMPTY_NAME_VALIDATION_KEY, NAME_KEY, getName().length() == 0, Severity.ERROR, "nameIsEmpty");
	}

	/**
	 * Helper function to parse base properties of a model item.
	 *
	 * @param json The input json. Can contain more properties, but those requried will be discovered and set in provided object.
	 * @throws ChainedException If a required field is missing or invalid.
	 */
	protected void readFields(final JsonObject json) throws ChainedException
	{
		try
		{
			// Fields are assigned directly, not through setName or setId, so the parent's child
			// map is not re-keyed during parsing.
			name = getString(json, NAME_KEY);
			uuid = getUuid(json, UUID_KEY);
		}
		catch (FieldNotFoundException
				| ChainedException e)
		{
			// Both lookup failures are wrapped with the full JSON text, which can be large for
			// items with many children.
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	@Override
	public void parseJson(final JsonObject json) throws ChainedException
	{
		readFields(json);
	}

	@Override
	public void loadFromJson(final JsonObject json, final DefinitionLoader definitionLoader) throws ChainedException, IOException
	{
		parseJson(json);

		//children
		try
		{
			for (final Entry<String, JsonElement> entry : getEntries(json, CHILDREN_KEY))
			{
				final JsonObject jsonChild = asObject(entry.getValue());

				// The parent is set before the child loads, so ancestor-based lookups during
				// loading can walk up to this item.
				final VisuNode child = ElementFactory.create(getEnum(jsonChild, TYPE_KEY, VisuObjectType.class));
				child.setParent(this);
				child.loadFromJson(jsonChild, definitionLoader);

				//Generate new ID
				child.setId(VisuUtils.newUuid());
				addChild(child);
			}
		}
		catch (FieldNotFoundException
				| ChainedException e)
		{
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	@Override
	public void loadChild(final int id, final JsonObject json, final DefinitionLoader definitionLoader) throws ChainedException, IOException, CorruptedFileException
	{
		// Migrators for the file version run on the raw JSON before it is parsed, so they can
		// rewrite fields in place.
		onElementLoaded(id, json);

		parseJson(json);

		//children
		try
		{
			for (final Entry<String, JsonElement> entry : getEntries(json, CHILDREN_KEY))
			{
				final JsonObject jsonChild = asObject(entry.getValue());

				final VisuNode child = ElementFactory.create(getEnum(jsonChild, TYPE_KEY, VisuObjectType.class));
				child.setParent(this);
				// Unlike loadFromJson, the ids from the file are kept here.
				child.loadChild(id, jsonChild, definitionLoader);
				addChild(child);
			}
		}
		catch (FieldNotFoundException
				| ChainedException e)
		{
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
		// Element checks run only after all children have loaded and been attached.
		onElementValidated(id, this, definitionLoader);
	}

	/**
	 * Updates the valiation with the new result.
	 *
	 * @param validationId		The key this validation will be stored with. If a validation with this id was already stored, the old one will be updated.
	 * @param propertyName		The name of the property to be invalidated.
	 * @param result			True if the validation failed, false if it passed.
	 * @param severity			The severity of the problem.
	 * @param translationKey	The translation key representing this problem (not containing the property names).
	 * @param propertyNames		A map of properties and their names which can be inserted into the translation dynamically.
	 * 							The key will be used in placeholder format for replacement (for example %{key} would be the placeholder for a key "key" ).
	 * @param translationParameters	A map of parameters need to build a proper translation text for the user
	 *
	 * @return True, if the validation result is different to the previous one, false if it is the same
	 */
	protected final boolean updateValidation(final String validationId, final String propertyName, final boolean result, final Severity severity, final String translationKey,
											 final Map<String, String> propertyNames, final Map<String, String> translationParameters)
	{
		// Each validation id holds at most one Problem. The Problem is created on the first
		// failure and removed on the first pass.
		if (validationResults.get(validationId) != null)
		{
			//Change the results if old one exists
			if (!result)
			{
				//Remove the result if there was an error and the validaion is now passed
				validationResults.remove(validationId);
				return true;
			}
			//Update the stored result as the validation still fails
			return validationResults.get(validationId).setDisplayName(getDisplayName())
					| validationResults.get(validationId).setMessageKey(translationKey)
					| validationResults.get(validationId).setTranslationParameters(translationParameters);
		}
		else
		{
			if (result)
			{
				//Add a new result as the validation failed
				//Skip container parents
				VisuNode parent = getParent();
				// Container parents are skipped. The problem target is taken from the type of the
				// grandparent of the first non-container ancestor, and it is null if that
				// grandparent is missing.
				while (parent instanceof VisuContainer)
				{
					parent = parent.getParent();
				}
				final VisuObjectType parentType = parent == null ? null : (parent.getParent() == null ? null : parent.getParent().getType());
				final ProblemTarget problemTarget = ProblemTarget.forObject(getType(), parentType);
				final Problem problem = new Problem(VisuUtils.newUuid(), VisuUtils.buildModelPath(this), propertyName, getDisplayName(), problemTarget, severity, translationKey, propertyNames, translationParameters);
				validationResults.put(validationId, problem);
				return true;
			}
		}
		// A validation that keeps passing with no stored result reports no change.
		return false;
	}

	/**
	 * Helper function to call {@link #updateValidation(String, String, boolean, Severity, String, Map, Map)} with no values for propertyNames and translationParameters.
	 *
	 */
	protected final boolean updateValidation(final String validationId, final String propertyName, final boolean result, final Severity severity, final String translationKey)
	{
		//Just redirect and wrap
		return updateValidation(validationId, propertyName, result, severity, translationKey, null, null);
	}

	/**
	 * Helper function to call {@link #updateValidation(String, String, boolean, Severity, String, Map, Map)} with no values for propertyName, propertyNames and translationParameters.
	 *
	 */
	protected final boolean updateValidation(final String validationId, final boolean result, final Severity severity, final String translationKey)
	{
		//Just redirect and wrap
		return updateValidation(validationId, null, result, severity, translationKey, null, null);
	}

	/**
	 * Returns the name to be displayed for error messages, problem panel, etc.
	 */
	protected String getDisplayName()
	{
		return getName();
	}

	@Override
	public Collection<Problem> getProblems()
	{
		return Collections.unmodifiableCollection(validationResults.values());
	}

	/**
	 * Helper function to get validation results by id.
	 *
	 * @param validationId The unique id of the validation result.
	 * @return The validation result or null if none with provided id can be found.
	 */
	protected final Problem getValidationResult(final String validationId)
	{
		return validationResults.get(validationId);
	}


	@Override
	public final boolean isDeletable()
	{
		// The result is true if this item or any descendant has a problem. It is false for a clean
		// tree.
		boolean deletable = !getProblems().isEmpty();
		for (final VisuNode child :getChildren())
		{
			// Once the result is true, the || stops calling isDeletable on the remaining children.
			deletable = deletable || child.isDeletable();
		}
		return deletable;
	}

	@Override
	public boolean hasChild(final VisuNode item)
	{
		return false;
	}

	/**
	 * Helper function to generate a unique name with the provided one as prefix.
	 * Any name in the provided set will be excluded. Contains will be checked using lowercase vs lowercase.
	 *
	 * @param prefix		The prefix, this one has to match exactly.
	 * @param setToExclude	The set of excluded names, matching ignoring uppercase.
	 * @return The first name not part of the input names which starts wit the prefix.
	 */
	protected static String uniqueName(final String prefix, final Set<String> setToExclude)
	{
		int postfix = 0;
		// Numbering starts at _1 and the prefix itself is never returned. For example, with prefix
		// "p" and the set {"p_1"}, the result is "p_2". The set must hold lowercase names, because
		// only the candidate is lowercased.
		String newName = prefix + "_" + ++postfix;
		//Check for uniqueness
		while (setToExclude.contains(newName.toLowerCase()))
		{
			newName = prefix + "_" + ++postfix;
		}
		return newName;
	}

	/**
	 * Returns the next available id in the provided pages collection, and increases the returned integer until it is available.
	 *
	 * @return the first int available >= id
	 */
	public static int nextFreeIndex(int id, final Collection<Page> children)
	{
		//Page names are numeric
		for (final Page child : children)
		{
			// Every page name must parse as an int, or a NumberFormatException is thrown.
			if (Integer.parseInt(child.getName()) == id)
			{
				id++;
				//Recursive call to iterate through list again and identify free id within new range
				id = nextFreeIndex(id, children);
			}
		}
		return id;
	}

	@Override
	public String getPath()
	{
		return note;
	}

	@Override
	public void setPath(final String path)
	{
		note = path;
	}

	/**
	 * Forwards the flag to the parent item.
	 *
	 * @param  value  the new flag value
	 */
	@Override
	public void setEnabled(final boolean value)
	{
		// The dirty flag lives on the nearest ancestor that stores it. With no parent, the value
		// is dropped.
		if (parent != null)
		{
			parent.setEnabled(value);
		}
	}

	/**
	 * Returns the flag of the parent item.
	 *
	 * @return   the flag of the parent item, false if there is no parent
	 */
	@Override
	public boolean isEnabled()
	{
		if (parent != null)
		{
			return parent.isEnabled();
		}
		return false;
	}

	@Override
	public void checkNames(final Set<String> parentChildrenNames)
	{
	}

	/**
	 * Returns all validation results within Model Item.
	 *
	 * @return validation results map from model item
	 */
	protected Map<String, Problem> getValidationMap()
	{
		return validationResults;
	}

	@Override
	public void onElementLoaded(final int version, final JsonObject json)
	{
        // A new migrator list is built for every element loaded.
        for (ElementCallback migrator : MigratorFactory.createMigrators(version, getType()))
        {
            migrator.onJsonLoaded(json, this);
        }
    }

	@Override
	public void onElementValidated(final int version, final ModelItem node, final DefinitionLoader definitionLoader) throws CorruptedFileException
    {
        for (ElementCallback migrator : MigratorFactory.createMigrators(version, getType()))
        {
            migrator.onElementChecked(node, definitionLoader);
        }
    }
}
