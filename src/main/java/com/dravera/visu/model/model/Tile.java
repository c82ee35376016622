package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.CorruptedFileException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.logic.controllers.DefinitionLoader;
import com.dravera.visu.model.definitions.MasterPropertyDefinition;
import com.dravera.visu.model.definitions.PropertyDefinition;
import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.TileDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.enums.Severity;
import com.dravera.visu.model.enums.VisuObjectType;

import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A tile used in an application.
 *
 */
public final class Tile extends ModelItem implements VisuContainer {

    /**
     * The object type of this implementation.
     */
    protected static final VisuObjectType TILE_TYPE = VisuObjectType.TILE;

    /**
     * The default index.
     */
    protected static final int DEFAULT_INDEX = 0;

    /**
     * The name of the JSON field which contains the tile type.
     */
    public static final String TILE_TYPE_KEY = "tileType";

    /**
     * The name of the JSON field which contains the column.
     */
    public static final String COLUMN_KEY = "column";

    /**
     * The name of the JSON field which contains the row.
     */
    public static final String ROW_KEY = "row";

    /**
     * The name of the JSON field which contains the width.
     */
    public static final String WIDTH_KEY = "width";

    /**
     * The name of the JSON field which contains the height.
     */
    public static final String HEIGHT_KEY = "height";

    /**
     * Validation if the tile is outside of the screen.
     */
    protected static final String SCREEN_VALIDATION_ID = "tile_outside_screen_validation";

    /**
     * Validation if the tile is outside of the template.
     */
    protected static final String TEMPLATE_VALIDATION_ID = "tile_outside_template_validation";

    /**
     * Validation if the tile is supported on a PMI.
     */
    protected static final String PMI_VALIDATION_ID = "tile_not_supported_on_pmi";

    /**
     * These arrays must match the public constructor signatures of the property classes exactly,
     * or getConstructor throws NoSuchMethodException.
     */
    private static final Class<?>[] SIMPLE_PARAMS = {
        SimplePropertyDefinition.class,
        UUID.class,
        Integer.TYPE,
        Integer.TYPE
    };

    private static final Class<?>[] TABLE_PARAMS = {
        TablePropertyDefinition.class,
        UUID.class,
        Integer.TYPE
    };

    private static final Class<?>[] MASTER_PARAMS = {
        MasterPropertyDefinition.class,
        UUID.class,
        Integer.TYPE,
        Integer.TYPE
    };

    private String tileType;

    private int column;
    private int row;

    private int width;
    private int height;

    /**
     * Transient, so it is not read from JSON; refreshFromDefinition sets it again from the tile
     * definition after loading.
     */
    protected transient boolean supportedOnPmi;

    /*
     * The project this tile belongs to, or null. It is handed to list
     * properties that need to know the project.
     */
    private transient Project container = null;

    /**
     * Keyed by lower-cased property name, so lookups ignore case; two properties whose names
     * differ only in case share one key and the later one replaces the earlier.
     */
    private final transient Map<String, IndexedModelItem> properties;

    /**
     * Constructs an empty tile.
     */
    protected Tile() {
        super(TILE_TYPE);
        this.properties = new LinkedHashMap<>();
    }

    /**
     * Constructs a tile with all fields set.
     *
     * @param name
     *            name
     * @param id
     *            UUID
     * @param column
     *            column
     * @param row
     *            row
     * @param definition
     *            tile definition
     * @param schemas
     *            schema definitions
     */
    protected Tile(final String name, final UUID id, final int column, final int row, final TileDefinition definition,
            final Map<String, ViewDefinition> schemas) {
        this(name, id, column, row, definition, schemas, null);
    }

    /**
     * Constructs a tile with all fields set.
     *
     * @param name
     *            name
     * @param id
     *            UUID
     * @param column
     *            column
     * @param row
     *            row
     * @param definition
     *            tile definition
     * @param schemas
     *            schema definitions
     * @param container
     *            the project this tile belongs to or null
     */
    public Tile(final String name, final UUID id, final int column, final int row, final TileDefinition definition,
            final Map<String, ViewDefinition> schemas, final Project container) {
        super(TILE_TYPE, name, id);

        setTileType(definition.getType());
        setColumn(column);
        setRow(row);
        setWidth(definition.getWidth());
        setHeight(definition.getHeight());
        this.supportedOnPmi = definition.isSupportsPMI();

        this.properties = new LinkedHashMap<>();

        // The container must be set before the loop, because table properties built below use it.
        this.container = container;

        int index = 0;
        for (PropertyDefinition def : definition.getPropertyDefinitions()) {
            // A property whose schemas disable it is still created, but as a read-only variant.
            boolean disabled = !def.isEnabled(schemas);
            addChild(createProperty(index++, def, schemas, disabled, this.container));
        }
    }

    private static Constructor<? extends SimpleProperty> getSimpleConstructor(final boolean noEditing)
            throws NoSuchMethodException, SecurityException {
        return noEditing ? SimpleProperty2.class.getConstructor(SIMPLE_PARAMS)
                : SimpleProperty.class.getConstructor(SIMPLE_PARAMS);
    }

    private static Constructor<? extends SchemaListProperty> getTableConstructor(final boolean noEditing,
            final TablePropertyDefinition def, final Project container) throws NoSuchMethodException, SecurityException {
        // A project-aware list is built only for the NavigationList schema and only when a project
        // is known; otherwise a plain list type is chosen.
        if (def.getSchema().equals("NavigationList") && container != null) {
            return ProjectListProperty.class.getConstructor(TABLE_PARAMS);
        }
        return noEditing ? ListProperty.class.getConstructor(TABLE_PARAMS)
                : SchemaListProperty.class.getConstructor(TABLE_PARAMS);
    }

    private static Constructor<? extends MasterProperty> getMasterConstructor(final boolean noEditing)
            throws NoSuchMethodException, SecurityException {
        return noEditing ? MasterProperty2.class.getConstructor(MASTER_PARAMS)
                : MasterProperty.class.getConstructor(MASTER_PARAMS);
    }

    /**
     * Creates a property with a given index from its definition and the given schemas. This method is used when
     * creating new tiles.
     *
     * @param index
     *            the index of this property
     * @param definition
     *            the definition
     * @param schemas
     *            the schema definitions, or an empty map
     * @param noEditing
     *            if the property should be not editable
     * @param container
     *            the project this tile belongs to or null
     * @return the property
     */
    public static IndexedModelItem createProperty(final int index, final PropertyDefinition definition,
            final Map<String, ViewDefinition> schemas, final boolean noEditing, final Project container) {
        try {
            Constructor<?> constructor;
            switch (definition.getPropertyType()) {
                case SIMPLE:
                    SimplePropertyDefinition simpleDefinition = (SimplePropertyDefinition) definition;
                    constructor = getSimpleConstructor(noEditing);
                    // The boxed ints match the Integer.TYPE slots of SIMPLE_PARAMS; the second int
                    // is always -1 here.
                    return (IndexedModelItem) constructor.newInstance(simpleDefinition, VisuUtils.newUuid(),
                            new Integer(index), new Integer(-1));

                case MASTER:
                    MasterPropertyDefinition masterDefinition = (MasterPropertyDefinition) definition;
                    constructor = getMasterConstructor(noEditing);
                    MasterProperty master = (MasterProperty) constructor.newInstance(masterDefinition,
                            VisuUtils.newUuid(), new Integer(index), new Integer(-1));

                    int i = 0;
                    for (PropertyDefinition slave : masterDefinition.getSlaveProperties()) {
                        // Slave indices restart at 0 inside each master and inherit the master's
                        // noEditing flag.
                        master.addProperty(createProperty(i++, slave, schemas, noEditing, container));
                    }

                    return master;

                case TABLE:
                    TablePropertyDefinition tableDefinition = (TablePropertyDefinition) definition;
                    constructor = getTableConstructor(noEditing, tableDefinition, container);
                    SchemaListProperty table = (SchemaListProperty) constructor.newInstance(tableDefinition,
                            VisuUtils.newUuid(), new Integer(index));
                    // The project is handed over after construction, because TABLE_PARAMS has no
                    // slot for it.
                    if (table instanceof ProjectListProperty) {
                        ((ProjectListProperty) table).setProject(container);
                    }
                    // If the map has no entry for the schema, null is passed to instantiate for
                    // every default row.
                    ViewDefinition schema = schemas.get(tableDefinition.getSchema());
                    for (int i2 = 0; i2 < tableDefinition.getDefaultRows(); i2++) {
                        table.instantiate(i2, schema);
                    }
                    return table;

                default:
                    throw new RuntimeException("Something is seriously wrong here...");
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException
                | SecurityException exc) {
            // All reflection failures are turned into an unchecked exception without the original
            // cause attached.
            throw new RuntimeException("Something is seriously wrong here...");
        }
    }

    @Override
    public final void addChild(final VisuNode child) {
        // Only the three property types are stored; any other child is ignored without an error.
        switch (child.getType()) {
            case SIMPLE_PROPERTY:
            case LIST_PROPERTY:
            case MASTER_PROPERTY:
                super.addChild(child);
                // The map entry is written after the base add, so both views hold the child
                // together.
                properties.put(child.getName().toLowerCase(), (IndexedModelItem) child);
                break;

            default:
                break;
        }
    }

    @Override
    public void removeChild(final VisuNode child) {
        switch (child.getType()) {
            case SIMPLE_PROPERTY:
            case LIST_PROPERTY:
            case MASTER_PROPERTY:
                super.removeChild(child);
                properties.remove(child.getName().toLowerCase());
                break;

            default:
                break;
        }
    }

    public String getTileType() {
        return this.tileType;
    }

    protected void setTileType(final String tileType) {
        this.tileType = tileType;
    }

    public int getColumn() {
        return this.column;
    }

    public void setColumn(final int column) {
        this.column = column;
    }

    public int getRow() {
        return this.row;
    }

    public void setRow(final int row) {
        this.row = row;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(final int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    @Override
    public Collection<IndexedModelItem> getElements() {
        return properties.values();
    }

    @Override
    public IndexedModelItem getElement(final UUID uuid) {
        // findChild's result is used directly; only property nodes are returned, any other type
        // gives null.
        VisuNode node = findChild(uuid);
        if ((!node.getType().equals(SimpleProperty.SIMPLE_PROPERTY_TYPE))
                && (!node.getType().equals(SchemaListProperty.LIST_PROPERTY_TYPE))
                && (!node.getType().equals(MasterProperty.MASTER_PROPERTY_TYPE))) {
            return null;
        }

        return (IndexedModelItem) node;
    }

    @Override
    public IndexedModelItem getElementByName(final String name) {
        return properties.get(name.toLowerCase());
    }

    @SuppressWarnings("null")
    private boolean isWithinScreen() {
        Project project = VisuUtils.toProject(this);
        DisplayElement display = project.getDisplay();

        Rectangle tileBounds = new Rectangle(getColumn(), getRow(), getWidth(), getHeight());
        Rectangle displayBounds = new Rectangle(0, 0, display.getColumns(), display.getRows());

        Page screen = VisuUtils.castModel(this, Page.class);
        // For a tile on a page the page's template is looked up by name; otherwise the tile is
        // checked as part of a template.
        TemplateMargins template = screen != null
                ? project.getTemplateByName(screen.getTemplateName())
                : VisuUtils.castModel(this, TemplateMargins.class);

        if (screen != null) {
            Rectangle visibleArea;
            if (template != null) {
                // The visible area is the display minus the margins, e.g. 10x6 with left 1, right
                // 1, top 0, bottom 2 gives an 8x4 area at (1,0).
                visibleArea = new Rectangle(template.getLeft(), template.getTop(),
                        display.getColumns() - template.getRight() - template.getLeft(),
                        display.getRows() - template.getBottom() - template.getTop());
            } else {
                visibleArea = displayBounds;
            }

            if (template != null) {
                // Page tile coordinates are relative to the template's inner area, so they are
                // shifted by the left and top margins before the check.
                tileBounds.setLocation(tileBounds.x + template.getLeft(), tileBounds.y + template.getTop());
            }

            return visibleArea.contains(tileBounds);
        }

        // Tiles that are not on a page pass this check.
        return true;
    }

    @SuppressWarnings("null")
    private boolean avoidsTemplate() {
        Project project = VisuUtils.toProject(this);
        DisplayElement display = project.getDisplay();

        Rectangle tileBounds = new Rectangle(getColumn(), getRow(), getWidth(), getHeight());
        Rectangle displayBounds = new Rectangle(0, 0, display.getColumns(), display.getRows());

        TemplateMargins template = VisuUtils.castModel(this, TemplateMargins.class);

        if (template != null) {
            Rectangle visibleArea;
            // The inner area of the template is the region that pages fill, so template tiles must
            // stay out of it.
            visibleArea = new Rectangle(template.getLeft(), template.getTop(),
                    display.getColumns() - template.getRight() - template.getLeft(),
                    display.getRows() - template.getBottom() - template.getTop());

            // First, check if the tile is completely inside the grid of the page.
            // Then, check if the tile avoids the visible area of the page.
            return displayBounds.contains(tileBounds) && !tileBounds.intersects(visibleArea);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Error if outside of the screen or template, warning if not supported on a PMI.
     */
    @Override
    public boolean isValid() {
        // The non-short-circuit | is required so every validation entry is updated even when an
        // earlier one already failed.
        return super.isValid()
                | updateValidation(SCREEN_VALIDATION_ID, !isWithinScreen(), Severity.ERROR, "TileOutsideVisibleArea")
                | updateValidation(TEMPLATE_VALIDATION_ID, !avoidsTemplate(), Severity.ERROR, "TileOutsideVisibleArea")
                | updateValidation(PMI_VALIDATION_ID, !supportedOnPmi, Severity.WARNING, "TileNotSupportedOnPmi");
    }

    @Override
    protected String getDisplayName() {
        VisuNode parent = getParent();
        VisuObjectType parentType = parent.getType();

        if (parentType == VisuObjectType.SCREEN) {
            Page page = (Page) parent;
            // Page tiles are shown as "[page] title → tile", using the title in the project
            // language.
            return "[" + page.getName() + "] " + page.getTitle(VisuUtils.toProject(this).getProjectLanguage())
                    + " \u2192 " + this.getName();
        }

        return parent.getName() + " \u2192 " + this.getName();
    }

    /**
     * Adds the properties of the tile definition that this tile lacks and refreshes the PMI support flag.
     *
     * @param definitions
     *            the definition loader
     */
    private void refreshFromDefinition(final DefinitionLoader definitions) {
        // An added property takes its definition's position as index, as in a new tile.
        int index = 0;

        TileDefinition definition = definitions.getTile(getTileType());
        Map<String, ViewDefinition> schemas = definitions.getSchemas();

        for (PropertyDefinition propertyDef : definition.getPropertyDefinitions()) {
            // Only properties missing from the loaded tile are added; existing ones keep their
            // loaded values.
            if (!properties.containsKey(propertyDef.getName().toLowerCase())) {
                boolean noEditing = true;
                // Added properties are read-only and get no project, so a NavigationList table
                // becomes a plain list here.
                addChild(createProperty(index, propertyDef, schemas, noEditing, null));
            }
            index++;
        }

        this.supportedOnPmi = definition.isSupportsPMI();
    }

    @Override
    public void loadChild(final int index, final JsonObject jsonChild, final DefinitionLoader definition)
            throws ChainedException, IOException, CorruptedFileException {
        super.loadChild(index, jsonChild, definition);
        // super.loadChild has loaded all of this tile's saved properties, so the refresh adds only
        // those the definition has and the file lacks.
        refreshFromDefinition(definition);
    }

    @Override
    public void loadFromJson(final JsonObject rootJson, final DefinitionLoader definition)
            throws ChainedException, IOException {
        super.loadFromJson(rootJson, definition);
        refreshFromDefinition(definition);
    }

    @Override
    protected void readFields(final JsonObject rootObject) throws ChainedException {
        super.readFields(rootObject);
        try {
            setTileType(JsonAccessor.getString(rootObject, TILE_TYPE_KEY));
            setColumn(JsonAccessor.getInt(rootObject, COLUMN_KEY));
            setRow(JsonAccessor.getInt(rootObject, ROW_KEY));
            setWidth(JsonAccessor.getInt(rootObject, WIDTH_KEY));
            setHeight(JsonAccessor.getInt(rootObject, HEIGHT_KEY));
        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + rootObject.toString(), e);
        }
    }
}
