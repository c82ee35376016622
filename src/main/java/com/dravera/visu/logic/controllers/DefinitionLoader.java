package com.dravera.visu.logic.controllers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dravera.visu.common.constants.ConfigFileConstants;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.ExceptionReporter;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.exceptions.GeneralException;
import com.dravera.visu.common.exceptions.PlainException;
import com.dravera.visu.common.exceptions.TypeNotDefinedException;
import com.dravera.visu.common.exceptions.ValidationDefinitionException;
import com.dravera.visu.common.utils.CryptoKeys;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.ProjectFiles;
import com.dravera.visu.common.utils.RsaSignatures;
import com.dravera.visu.model.definitions.MasterPropertyDefinition;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.model.IndexedModelItem;
import com.dravera.visu.model.model.MasterProperty;
import com.dravera.visu.model.model.SchemaListProperty;
import com.dravera.visu.model.model.SimpleProperty;
import com.dravera.visu.model.model.Tile;
import com.dravera.visu.model.model.VisuNode;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DefinitionLoader.
 */
public final class DefinitionLoader {

	/**
	 * The file the tile-definition-schemas.
	 */
	public static final String SCHEMAS_FILE = "schemas.json";

	/**
	 * The the tile-definition-schemas manifest.
	 */
	public static final String SCHEMAS_MANIFEST = "schemas.manifest";

	/**
	 * The file the tiles are defined in.
	 */
	public static final String TILE_FILE = "tile.json";

	/**
	 * The the tile-definitions manifest.
	 */
	public static final String TILE_MANIFEST = "tile.manifest";

	/**
	 * Keyed by the schema's unique name.
	 */
	private final Map<String, ViewDefinition> schemas;

	/**
	 * Keyed by tile type, as returned by TileDefinition.getType().
	 */
	private final Map<String, TileDefinition> tiles;

	// ###########################################################

	private DefinitionLoader(Map<String, ViewDefinition> schemas,
			Map<String, TileDefinition> tiles) {
		this.schemas = schemas;
		this.tiles = tiles;
	}

	// ###########################################################

	private static boolean isManifestValid(File manifestFile,
			Set<File> tileFiles) {

		try {
			return RsaSignatures.verifySignatures(CryptoKeys.getPublicKey(),
					manifestFile.getParentFile(), manifestFile, tileFiles);
		} catch (InvalidKeyException | NoSuchAlgorithmException | IOException e) {
			ExceptionReporter.reportException(e);
			return false;
		}
	}

	/**
	 * The definitions directory and schemas.json must exist, and schemas.json must match its
	 * signed manifest before it is parsed.
	 */
	private static Map<String, ViewDefinition> loadSchemas()
			throws GeneralException, PlainException, IOException,
			CorruptedFileException {
		File schemaFile;

		File dir = new File(ConfigFileConstants.getTileDefinitionsLocation());
		if (dir.isDirectory()) {
			schemaFile = new File(dir, SCHEMAS_FILE);
			if (schemaFile.isFile()) {
				Set<File> tiles = Collections.singleton(schemaFile);
				File manifestFile = new File(schemaFile.getParentFile(),
						SCHEMAS_MANIFEST);

				if (!isManifestValid(manifestFile, tiles)) {
					// A failed signature check stops loading entirely.
					throw new PlainException();
				}

			} else throw new GeneralException(dir.getAbsolutePath());

		} else throw new GeneralException(dir.getAbsolutePath());

		return parseSchemas(schemaFile);
	}

	private static Map<String, ViewDefinition> parseSchemas(File schemaFile)
			throws IOException, CorruptedFileException {
		String rawTile = ProjectFiles.readFile(schemaFile);

		try {
			JsonParser parser = new JsonParser();
			// The top level must be a JSON array; any parse or validation error becomes
			// CorruptedFileException naming the file.
			JsonArray json = JsonAccessor.asArray(parser.parse(rawTile));
			return ViewDefinition.parseAll(json);
		} catch (JsonParseException | FieldNotFoundException | ChainedException
				| ValidationDefinitionException | TypeNotDefinedException e) {
			throw new CorruptedFileException(schemaFile.getPath(), e);
		}

	}

	// ###########################################################

	private static Map<String, TileDefinition> loadTiles(
			Map<String, ViewDefinition> schemas) throws IOException,
			CorruptedFileException, PlainException, GeneralException {
		// Each subdirectory with a tile.json is one tile; directories without one are skipped. A
		// missing definitions directory yields an empty map here, since loadSchemas already
		// checked it.
		Map<String, TileDefinition> tiles = new HashMap<>();
		List<String> denotedTiles = new ArrayList<>();

		File dir = new File(ConfigFileConstants.getTileDefinitionsLocation());
		if (dir.isDirectory()) {
			for (String tileName : dir.list()) {
				File tileDir = new File(dir + File.separator + tileName);
				if (tileDir.isDirectory()) {
					File tileFile = new File(tileDir, TILE_FILE);
					if (tileFile.isFile()) {
						Set<File> tileFiles = Collections.singleton(tileFile);
						File manifestFile = new File(tileFile.getParent(),
								TILE_MANIFEST);

						if (!isManifestValid(manifestFile, tileFiles)) {
							// One tile with a bad manifest aborts loading of all tiles.
							throw new PlainException();
						}

						TileDefinition tile = parseTile(tileFile, schemas);
						// Two tiles with the same type overwrite each other; the list still counts
						// both.
						tiles.put(tile.getType(), tile);
						denotedTiles.add(tile.getType());
					}
				}
			}
		}

		// Take a look, if every denoted tile has been loaded
		if (denotedTiles.size() != tiles.size()) {
			// Size mismatch means a duplicate tile type, e.g. three files but two distinct types.
			throw new GeneralException();
		}

		for (String tile : denotedTiles) {
			// Lookup uses the trimmed type, so a type that differs from its trimmed form fails
			// here.
			if (tiles.get(tile.trim()) == null) {
				throw new GeneralException();
			}
		}

		return tiles;
	}

	private static TileDefinition parseTile(File file,
			Map<String, ViewDefinition> schemas) throws IOException,
			CorruptedFileException {
		String rawTile = ProjectFiles.readFile(file);

		try {
			JsonParser parser = new JsonParser();
			JsonObject json = JsonAccessor.asObject(parser.parse(rawTile));
			return TileDefinition.parse(json, schemas);
		} catch (JsonParseException | ChainedException
				| FieldNotFoundException | TypeNotDefinedException
				| ValidationDefinitionException e) {
			throw new CorruptedFileException(file.getPath(), e);
		}
	}

	// ###########################################################

	/**
	 * Load all tiles.
	 * 
	 * @return the result of the loading process
	 * @throws GeneralException
	 *             thrown if the definitions directory or the schema file is
	 *             missing or the tiles could not all be loaded
	 * @throws IOException
	 *             thrown if an I/O problem occurs
	 * @throws PlainException
	 *             thrown if a manifest could not be verified
	 * @throws CorruptedFileException
	 *             thrown if the file has been corrupted
	 */
	public static DefinitionLoader load() throws GeneralException, IOException,
			PlainException, CorruptedFileException {
		// Schemas load first because tile parsing resolves references against them.
		Map<String, ViewDefinition> schemas = loadSchemas();
		Map<String, TileDefinition> tiles = loadTiles(schemas);
		return new DefinitionLoader(schemas, tiles);
	}

	/**
	 * Retrieves the view schemas stored. I.e. for tables.
	 * 
	 * @return the loaded view schemas
	 */
	public Map<String, ViewDefinition> getSchemas() {
		// Read-only view; the backing map is still the loader's own.
		return Collections.unmodifiableMap(schemas);
	}

	/**
	 * Looks up a tile schema by its unique name.
	 * 
	 * @param uniqueName
	 *            the unique name of the view schema
	 * @return the schema
	 */
	public ViewDefinition getSchema(String uniqueName) {
		return schemas.get(uniqueName);
	}

	/**
	 * Returns all tiles being loaded.
	 * 
	 * @return the loaded tiles
	 */
	public Collection<TileDefinition> getTiles() {
		return Collections.unmodifiableCollection(tiles.values());
	}

	/**
	 * Looks up a tile schema by its unique name.
	 * 
	 * @param uniqueName
	 *            the unique name of the tile
	 * @return the schema
	 */
	public TileDefinition getTile(String uniqueName) {
		return tiles.get(uniqueName);
	}

	/**
	 * Looks up the corresponding property definition for a given property.
	 * Master and simple properties will be looked up by their names, schema
	 * list properties by their schema.
	 * 
	 * @param definitions
	 *            all the available definitions to check against
	 * @param property
	 *            the property to look up
	 * @return the corresponding definition or <code>null</code> if none could
	 *         be found
	 */
	public static PropertyDefinition findDefinition(
			List<? extends PropertyDefinition> definitions,
			IndexedModelItem property) {
		PropertyDefinition definition = null;
		// Master and simple properties both match on getName(), but only against their own
		// definition subclass.
		if (property instanceof MasterProperty) {
			definition = findByReference(definitions, (MasterProperty) property);
		} else if (property instanceof SimpleProperty) {
			definition = findByIdentifier(definitions,
					(SimpleProperty) property);
		} else if (property instanceof SchemaListProperty) {
			definition = findByName(definitions, (SchemaListProperty) property);
		}
		return definition;
	}

	private static PropertyDefinition findByName(
			List<? extends PropertyDefinition> definitions,
			SchemaListProperty property) {
		PropertyDefinition definition = null;
		String schema = property.getSchema();
		for (PropertyDefinition def : definitions) {
			if (def instanceof TablePropertyDefinition) {
				TablePropertyDefinition pd = (TablePropertyDefinition) def;
				// The first table definition with an equal schema wins.
				if (pd.getSchema().equals(schema)) {
					definition = pd;
					break;
				}
			}
		}
		return definition;
	}

	private static PropertyDefinition findByIdentifier(
			List<? extends PropertyDefinition> definitions,
			SimpleProperty property) {
		PropertyDefinition definition = null;
		for (PropertyDefinition def : definitions) {
			if (def instanceof SimplePropertyDefinition) {
				if (def.getName().equals(property.getName())) {
					definition = def;
					break;
				}
			}
		}
		return definition;
	}

	private static PropertyDefinition findByReference(
			List<? extends PropertyDefinition> definitions,
			MasterProperty property) {
		PropertyDefinition definition = null;
		for (PropertyDefinition def : definitions) {
			if (def instanceof MasterPropertyDefinition) {
				if (def.getName().equals(property.getName())) {
					definition = def;
					break;
				}
			}
		}
		return definition;
	}

	/**
	 * Resolves the property definitions of the tile containing the specified
	 * item.
	 * 
	 * @param item
	 *            the property to be resolved its definition
	 * @return A List of <code>PropertyDefinition</code> instances of the tile
	 *         the specified model item is contained in
	 * 
	 */
	public List<? extends PropertyDefinition> resolveDefinition(IndexedModelItem item) {

		// Starts at the item and climbs; the item itself is never treated as the tile.
		VisuNode node = item;
		VisuNode tile = null;

		// walk up the parents until the enclosing tile is reached
		while (!(tile instanceof Tile)) {

			tile = node.getParent();
			node = tile;
		}
		// Fails with NullPointerException if no definition was loaded for the tile type.
		return getTile(((Tile) tile).getTileType()).getPropertyDefinitions();

	}
}
