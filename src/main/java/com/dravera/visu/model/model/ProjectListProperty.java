package com.dravera.visu.model.model;

import com.dravera.visu.model.definitions.TablePropertyDefinition;
import com.dravera.visu.model.definitions.ViewDefinition;

import java.util.UUID;

/**
 * A list property that knows the project it belongs to and hands it to the
 * children it creates.
 */
public class ProjectListProperty extends SchemaListProperty {

    /**
     * The project, passed on when creating children.
     */
    private transient Project project = null;

    /**
     * Instantiates a new list property.
     *
     * @param schemaName
     *            the schema name
     * @param projectId
     *            the project id
     */
    public ProjectListProperty(final String schemaName, final int projectId) {
        // Project starts as null until setProject is called, so any children created before then
        // receive a null project.
        super(schemaName, projectId);
    }

    /**
     * Instantiates a new list property.
     *
     * @param definition
     *            the view definition
     * @param parent
     *            the parent identifier
     * @param projectId
     *            the project id
     */
    public ProjectListProperty(final TablePropertyDefinition definition, final UUID parent, final int projectId) {
        super(definition, parent, projectId);
    }

    /**
     * The list property constructor used for cloning.
     */
    protected ProjectListProperty() {
        super();
    }

    /**
     * Used to set the reference to the root element, at model's leaves are not
     * aware of this.
     *
     * @param project
     *            the new project
     */
    public void setProject(final Project project) {
        // This is transient, so it is not serialized and must be set again after deserialization.
        this.project = project;
    }

    @Override
    public IndexedModelItem instantiate(final int id, final ViewDefinition viewDefinition) {
        // This passes the current project, which may still be null.
        return super.instantiateNavigationItem(id, viewDefinition, project);
    }

}
