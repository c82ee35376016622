/*
 * Turns a VisuObjectType into a new, empty model node through the static create method; the
 * private constructor keeps the class from being instantiated. Each case uses the type's
 * no-argument constructor, so nodes such as Page, MasterProperty and SystemVariable start without
 * name, parent or values, which are set afterwards, for example by their readFields methods.
 */
package com.dravera.visu.model.model;

import com.dravera.visu.model.enums.VisuObjectType;

public final class ElementFactory {

    /**
     * Instantiates a new element factory.
     */
    private ElementFactory() {
        // private constructor
    }

    /**
     * Creates by the given type.
     *
     * @param type
     *            the type
     * @return the element
     */
    public static VisuNode create(final VisuObjectType type) {
        final VisuNode element;
        // A null type makes this switch throw a NullPointerException before any case is tried.
        switch (type) {
        case PROJECT:
            element = new Project();
            break;
        case DISPLAY:
            element = new DisplayElement();
            break;
        // Type names and classes don't always match: TEMPLATE builds a TemplateMargins and SCREEN
        // builds a Page.
        case TEMPLATE:
            element = new TemplateMargins();
            break;
        case SCREEN:
            element = new Page();
            break;
        case TILE:
            element = new Tile();
            break;
        case SIMPLE_PROPERTY:
            element = new SimpleProperty();
            break;
        case LIST_PROPERTY:
            element = new SchemaListProperty();
            break;
        case MASTER_PROPERTY:
            element = new MasterProperty();
            break;
        case VISU_VARIABLE_CONTAINER:
            element = new VariableContainer();
            break;
        case VISU_VARIABLE:
            element = new Variable();
            break;
        case SYSTEM_VARIABLE:
            element = new SystemVariable();
            break;
        case IMAGE:
            element = new ImageElement();
            break;
        case LANGUAGE:
            element = new LanguageElement();
            break;
        case DATASET:
            element = new Dataset();
            break;
        case DATASET_FIELD:
            element = new DatasetField();
            break;
        case USER:
            element = new UserAccount();
            break;
        case LICENSE:
            element = new LicenseElement();
            break;
        // Any constant without a case gets null here, so callers must handle a null result.
        default:
            element = null;
        }
        return element;
    }
}
