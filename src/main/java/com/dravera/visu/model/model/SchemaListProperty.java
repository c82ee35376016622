/*
 * Models a list property whose entries are simple properties or nested list properties. Children
 * go both into the inherited child list and into a lower-cased name index, and addChild and
 * removeChild update both. instantiate builds a row holding one SimpleProperty per property of a
 * view definition and appends it. instantiateNavigationItem does the same, but also fills the new
 * row's page and label from the first screen numbered above the highest page already used. isValid
 * combines this item's own checks, including any added by applyRules, with those of every element.
 */
package com.dravera.visu.model.model;

import com.google.gson.JsonObject;
import com.dravera.visu.common.exceptions.ChainedException;
import com.dravera.visu.common.exceptions.FieldNotFoundException;
import com.dravera.visu.common.utils.JsonAccessor;
import com.dravera.visu.common.utils.VisuUtils;
import com.dravera.visu.model.definitions.RuleDefinition;
import com.dravera.visu.model.definitions.SimplePropertyDefinition;
import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;
import com.dravera.visu.model.enums.VisuObjectType;
import com.dravera.visu.model.validation.RangeOverlapValidator;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.UUID;

public class SchemaListProperty extends IndexedModelItem implements VisuContainer {

    protected static final VisuObjectType LIST_PROPERTY_TYPE = VisuObjectType.LIST_PROPERTY;
    public static final String KEY_SCHEMA = "schema";
    /**
     * A distinct empty String instance, so compare it with equals, not ==.
     */
    protected static final String EMPTY_STRING = new String();

    /**
     * Keyed by lower-cased element name. Names that differ only in case share one key.
     */
    private final transient Map<String, IndexedModelItem> elements;

    private String schema;

    /**
     * The schema stays null until readFields sets it.
     */
    protected SchemaListProperty() {
        super(LIST_PROPERTY_TYPE);
        this.elements = new LinkedHashMap<>();
    }

    /**
     * Starts with an empty schema, no validation definitions and a fresh UUID.
     */
    public SchemaListProperty(String title, int index) {
        super(LIST_PROPERTY_TYPE, title, VisuUtils.newUuid(), index, new LinkedList<>());
        setSchema(EMPTY_STRING);
        this.elements = new LinkedHashMap<>();
    }

    public SchemaListProperty(TablePropertyDefinition tablePropertyDefinition, UUID uuid, int index) {
        super(LIST_PROPERTY_TYPE, tablePropertyDefinition.getName(), uuid, index, tablePropertyDefinition.getValidationDefinitions());
        setSchema(tablePropertyDefinition.getSchema());
        this.elements = new LinkedHashMap<>();
    }

    /**
     * Only NO_OVERLAPPING_RANGES adds a validator, built from the rule's first two parameters in
     * order, and other rules are skipped. A rule with fewer than two parameters makes List.get
     * throw.
     */
    @Override
    public void applyRules(List<RuleDefinition> ruleDefinitions) {

        for (RuleDefinition ruleDefinition : ruleDefinitions) {

            switch (ruleDefinition.getRule()) {
                case NO_OVERLAPPING_RANGES:
                    addValidation(new RangeOverlapValidator(ruleDefinition.getParameters().get(0), ruleDefinition.getParameters().get(1)));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only simple and list properties are accepted, and other node types are silently dropped. The
     * inherited child list is updated before the name index.
     */
    @Override
    public final void addChild(VisuNode visuNode) {
        switch (visuNode.getType()) {
            case SIMPLE_PROPERTY:
            case LIST_PROPERTY:
                super.addChild(visuNode);
                elements.put((visuNode.getName()).toLowerCase(), (IndexedModelItem) visuNode);
                break;
            default:
                break;
        }
    }

    @Override
    public final void removeChild(VisuNode visuNode) {
        switch (visuNode.getType()) {
            case SIMPLE_PROPERTY:
            case LIST_PROPERTY:
                super.removeChild(visuNode);
                elements.remove((visuNode.getName()).toLowerCase());
                break;
            default:
                break;
        }
    }

    public final String getSchema() {
        return schema;
    }

    protected final void setSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public final Collection<IndexedModelItem> getElements() {
        return Collections.unmodifiableCollection(elements.values());
    }

    /**
     * Returns null unless a child with this UUID exists and is a simple or list property.
     */
    @Override
    public final IndexedModelItem getElement(UUID elementUuid) {
        VisuNode visuNode = findChild(elementUuid);
        return (visuNode != null) && (visuNode.getType().equals(SimpleProperty.SIMPLE_PROPERTY_TYPE) || visuNode.getType().equals(LIST_PROPERTY_TYPE)) ? (IndexedModelItem) visuNode : null;
    }

    @Override
    public final IndexedModelItem getElementByName(String elementName) {
        return elements.get((elementName).toLowerCase());
    }

    public final boolean isNameAvailable(String elementName) {
        return !elements.containsKey((elementName).toLowerCase());
    }

    /**
     * Uniqueness is checked against the lower-cased index keys.
     */
    public final String makeUniqueName(String baseName) {
        return ModelItem.uniqueName(baseName, elements.keySet());
    }

    /**
     * Uses | rather than || so every element's isValid is called, even after one has returned
     * true.
     */
    @Override
    public final boolean isValid() {
        boolean hasErrors = super.isValid();

        for (IndexedModelItem indexedModelItem : getElements()) {
            hasErrors = hasErrors | indexedModelItem.isValid();
        }

        return hasErrors;
    }

    @Override
    protected final void readFields(JsonObject jsonObject) throws ChainedException {
        super.readFields(jsonObject);
        try {
            String schema = JsonAccessor.getString(jsonObject, KEY_SCHEMA);
            setSchema(schema);
        } catch (FieldNotFoundException | ChainedException e) {
            throw new ChainedException("Json can't be deserialized into this object. " + jsonObject.toString(), e);
        }
    }

    /**
     * Returns this same instance, so anything changed through the result changes this list.
     */
    @Override
    public IndexedModelItem copy() {
        return this;
    }

    /**
     * Creates a row named after the definition, made unique among existing elements. n becomes the
     * row's index and is also passed to each property, while i numbers the properties within the
     * row.
     */
    public IndexedModelItem instantiate(int n, ViewDefinition schemaDefinition) {
        SchemaListProperty schemaListProperty = new SchemaListProperty(makeUniqueName(schemaDefinition.getName()), n);

        int i = 0;
        for (SimplePropertyDefinition spd : schemaDefinition.getProperties()) {
            SimpleProperty sp = new SimpleProperty(spd, VisuUtils.newUuid(), i, n);
            schemaListProperty.addChild(sp);
            i += 1;
        }

        addElement(schemaListProperty);

        return schemaListProperty;

    }

    /**
     * Every element must be a SchemaListProperty, and every non-empty page value and every screen
     * name must parse as an integer; otherwise a ClassCastException or NumberFormatException ends
     * the call. Example: rows with pages 2 and 5 and screens 1, 3, 6 and 8 give the new row page 6
     * and the title of screen 6 as its label.
     */
    public IndexedModelItem instantiateNavigationItem(int n, ViewDefinition schemaDefinition, Project project) {

        int largestPageNumber = 0;
        int nextScreenPageNumber = 0;

        int i = 0;
        for (IndexedModelItem element : getElements()) {
            SchemaListProperty tempSchemaListProp = (SchemaListProperty) element;
            for (IndexedModelItem property : tempSchemaListProp.getElements()) {
                // The name match here is case-sensitive, unlike the index, and empty page values
                // are skipped.
                if (property.getName().equals("page") && !(((SimpleProperty) property).getValue()).equals("")) {
                    i = Integer.parseInt(((SimpleProperty) property).getValue());
                    if(i > largestPageNumber){
                        largestPageNumber = i;
                    }
                }
            }
        }

        NavigableSet <Integer> sortedSet = new TreeSet <Integer>();

        for (String screenName: project.getScreenNames()){
            sortedSet.add(new Integer(screenName));
        }

        // higher returns the smallest screen number strictly above the largest page, or null if
        // there is none. largestPageNumber is at least 0, so any number found is above 0, and
        // nextScreenPageNumber stays 0 only when nothing was found.
        Integer nextScreenPageInt = sortedSet.higher(largestPageNumber);

        if (nextScreenPageInt != null){
            nextScreenPageNumber = nextScreenPageInt;
        }

        SchemaListProperty schemaListProperty = new SchemaListProperty(makeUniqueName(schemaDefinition.getName()), n);

        int k = 0;
        for (SimplePropertyDefinition spd : schemaDefinition.getProperties()) {
            SimpleProperty sp = new SimpleProperty(spd, VisuUtils.newUuid(), k, n);
            // With no next screen, page and label keep the definition's defaults.
            if(sp.getName().equals("page") && nextScreenPageNumber > 0){
                sp.setValue(Integer.toString(nextScreenPageNumber));
            }
            if(sp.getName().equals("label") && nextScreenPageNumber > 0){
                // The label is set in the project language, from that screen's title in the same
                // language.
                sp.putTranslation(project.getProjectLanguage(), project.getScreenByName(Integer.toString(nextScreenPageNumber)).getTitle(project.getProjectLanguage()));
            }
            schemaListProperty.addChild(sp);
            k += 1;
        }

        addElement(schemaListProperty);

        return schemaListProperty;

    }

    public final void addElement(IndexedModelItem indexedModelItem) {
        addChild(indexedModelItem);
    }

    /**
     * Does nothing when no element matches.
     */
    public final void removeElementByUuid(UUID elementUuid) {
        IndexedModelItem indexedModelItem = getElement(elementUuid);
        if (indexedModelItem != null) {
            removeChild(indexedModelItem);
        }
    }

    public final void removeProperty(String elementName) {
        IndexedModelItem indexedModelItem = getElementByName(elementName);
        if (indexedModelItem != null) {
            removeChild(indexedModelItem);
        }
    }

}
