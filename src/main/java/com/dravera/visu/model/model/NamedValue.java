package com.dravera.visu.model.model;

import com.dravera.visu.model.enums.Scope;

/**
 * A named value tagged with a scope. The name is fixed, while the scope and value can change.
 */
public final class NamedValue {

    /**
     * The name.
     */
    private final String name;

    /**
     * The scope.
     */
    private Scope type;

    /**
     * The value.
     */
    private String value;

    /**
     * The named value constructor.
     *
     * @param name
     *            the name
     */
    public NamedValue(final String name) {
        super();
        this.name = name;
    }

    /**
     * The named value constructor.
     *
     * @param name
     *            the name
     * @param type
     *            the type of the scope
     */
    public NamedValue(final String name, final Scope type) {
        this(name);
        // The scope goes through the setter, so it can be changed later like the value.
        setType(type);
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the scope.
     *
     * @return the scope
     */
    public Scope getType() {
        return type;
    }

    /**
     * Sets the type of the scope.
     *
     * @param type
     *            the new type
     */
    public void setType(final Scope type) {
        this.type = type;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value
     *            the new value
     */
    public void setValue(final String value) {
        this.value = value;
    }

}
