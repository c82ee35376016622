package com.dravera.visu.model.model;

import static com.dravera.visu.common.utils.JsonAccessor.asObject;
import static com.dravera.visu.common.utils.JsonAccessor.getString;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.NonVisuProjectException;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.model.adapters.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Represents an item with a path, source file where model items can be deserialized again.
 *
 */
public abstract class FileModelItem extends ModelItem implements ProjectSettings
{
	private static final String ROOT_FILE_PREFIX = "Root File: ";

	/**
	 * The json key for the file path. Value {@value}.
	 */
	public static final String PATH_KEY = "path";

	/**
	 * The file path, relative to the top level of the project.
	 */
	protected String path;

	/**
	 * True of values of the underlying file have been changed and the file needs to be rewritten, false if no changes where made.
	 */
	protected transient boolean dirty;

	/**
	 * Whether or not the root file has already been loaded.
	 */
	protected transient boolean loaded;

	/**
	 * Default constructor that construct a file model item with a specified type.
	 *
	 * @param type The type of the FileModelItem to construct
	 */
	public FileModelItem(final VisuObjectType type)
	{
		super(type);
	}

	/**
	 * Constructor that constructs a file model item with a specified type, name and id.
	 *
	 * @param type		The type of the FileModelItem to construct
	 * @param name		The name of the FileModelItem to construct
	 * @param id		The id of the FileModelItem to construct
	 */
	protected FileModelItem(final VisuObjectType type, final String name, final UUID id)
	{
		super(type, name, id);
	}

	@Override
	public String getLabel()
	{
		return path;
	}

	@Override
	public void setLabel(final String label)
	{
		path = label;
	}

	@Override
	public boolean isActive()
	{
		return loaded;
	}

	@Override
	public void setActive(final boolean activeState)
	{
		loaded = activeState;
	}

	@Override
	public boolean isEnabled()
	{
		return dirty;
	}

	@Override
	public void setEnabled(final boolean enabledState)
	{
		this.dirty = enabledState;
	}

	/**
	 *Loads a root files contents into a json object.
	 *
	 * @param path		The path to the root file
	 *
	 * @return json			The root files contents as a json object
	 *
	 * @throws NonVisuProjectException Thrown if the file does not exist
	 * @throws CorruptedFileException If the file or elements are corrupted
	 * @throws IOException Thrown if the file can't be read
	 */
	private JsonObject loadRootFile(final String path) throws NonVisuProjectException, CorruptedFileException, IOException
	{
		//Combine root files path with project path
		final String root = VisuUtils.toProject(this).getFileName() + path;
		// The relative path is appended to the project file name with no separator added, so path
		// must start with one. getSource does produce that.
		final File rootFile = new File(root);

		//The root file has to exist
		if (!(rootFile.exists() && rootFile.isFile()))
		{
			throw new NonVisuProjectException(root);
		}

		try
		{
			//Parse files content into element
			final JsonElement json = new JsonParser().parse(ProjectFiles.readFile(rootFile));
			if (!json.isJsonObject())
			{
				throw new CorruptedFileException(root);
			}
			// The file is marked loaded only after it parses to an object, so a failed read can be
			// retried.
			setActive(true);
			return asObject(json);
		}
		catch (final JsonParseException
				| ChainedException e)
		{
			throw new CorruptedFileException(root, e);
		}
	}


	/**
	 * If containing root file, load and return contents as JsonObject
	 *
	 * @param json the JsonObject of this item
	 * @return json the JsonObject of the root file, or the provided one if there is none to load
	 * @throws ChainedException If JSON can either not be deserialized or file has not been found
	 * @throws IOException Thrown if the file can't be read
	 */
	private JsonObject resolveRootFile(final JsonObject json) throws ChainedException, IOException
	{
		//Check if root file
		if (json.has(PATH_KEY) && json.get(PATH_KEY) != null && !isActive())
		{
			//Get root file path and load its contents
			String rootPath = new String();
			try
			{
				// A missing path falls back to an empty string, which resolves to the project file
				// name itself.
				rootPath = getString(json, PATH_KEY);
			}
			catch (final FieldNotFoundException e)
			{
				//Nothing to do as {String rootPath = new String()} used as default
			}
			try
			{
				return loadRootFile(rootPath);
			}
			catch (final CorruptedFileException
					| NonVisuProjectException e)
			{
				throw new ChainedException(ROOT_FILE_PREFIX + rootPath, e);
			}
		}
		return json;
	}

	@Override
	public void loadChild(final int id, final JsonObject json, final DefinitionLoader definitionLoader) throws ChainedException, IOException, CorruptedFileException
	{
		super.loadChild(id, resolveRootFile(json), definitionLoader);
	}

	@Override
	protected void readFields(final JsonObject json) throws ChainedException
	{
		super.readFields(json);
		try
		{
			path = getString(json, PATH_KEY);
		}
		catch (FieldNotFoundException
				| ChainedException e)
		{
			throw new ChainedException("Json can't be deserialized into this object. " + json.toString(), e);
		}
	}

	@Override
	public void write(final String projectFolder) throws IOException
	{
		//build the path of the file
		if (path == null)
		{
			// An item with no path gets its source path before writing, so path ends up as
			// "/folder/uuid" with platform separators.
			setLabel(getSource());
		}
		final String destinationFolderPath = projectFolder + File.separator + getFolderName() + File.separator;

		final List<Class<?>> propertyClasses = new LinkedList<>();
		propertyClasses.add(SimpleProperty2.class);
		propertyClasses.add(ListProperty.class);
		propertyClasses.add(MasterProperty2.class);
		final Gson gson = GsonFactory.createBasicGson(new LinkedList<>(), propertyClasses);

		final String fileContent = gson.toJsonTree(this).toString();
		// The file is named by id. Changing the id writes a new file and leaves the old one
		// behind.
		final File destinationFile = new File(destinationFolderPath + getId().toString());

		//only write if it's dirty or if there is not already a file for it
		if (isEnabled() || !destinationFile.exists())
		{
			//create the folder if necessary
			if (!(new File(destinationFolderPath).exists()))
			{
				new File(destinationFolderPath).mkdirs();
			}

			//create the file
			ProjectFiles.writeFile(fileContent, destinationFile);

			//reset dirty once written
			setEnabled(false);
		}


	}

	@Override
	public String getSource()
	{
		return File.separator + getFolderName() + File.separator + getId().toString();
	}

	public abstract String getFolderName();
}
