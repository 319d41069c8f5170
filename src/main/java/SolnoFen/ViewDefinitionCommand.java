/*
 * Fetches view metadata. execute works out the catalog and schema names, writes them into the
 * shared properties, and runs a MetadataQuery with this object as the row sink. Each row passed to
 * addRow is copied into the request's result row and committed. Failures other than CoreException
 * are wrapped in a CoreException that keeps their message and cause.
 */
package SolnoFen;

import java.util.Vector;

public class ViewDefinitionCommand extends BaseCommand implements RowSink, Operation {
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        this.initialize(request);

        try {
            this.createView();
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }

    }

    @Override
    public void addRow(JsonNode node) throws CoreException {
        // The request's result row is filled in strict mode from the node's map form and from a
        // shallow clone of its list form. The row thus gets its own Vector before the commit.
        JsonNode copy = this.request.getResultRow();
        copy.setStrict(true);
        copy.fromMap(node.toMap());
        Vector vc = node.toList();
        copy.fromList((Vector)vc.clone());
        this.request.commitResult();
    }

    private void createView() throws CoreException {
        // Name lookup order: request parameter, then the "database" property, then the session
        // property. The first nonempty value wins, and the schema name below follows the same
        // pattern.
        String catalogName = this.request.getParameter("CatalogName");
        if(StringUtils.isEmpty(catalogName)) {
            catalogName = this.properties.getProperty("database");
            if(StringUtils.isEmpty(catalogName)) {
                catalogName = this.properties.getProperty("_persist_sessiondatabase");
            }
        }

        String schemaName = this.request.getParameter("SchemaName");
        if(StringUtils.isEmpty(schemaName)) {
            schemaName = this.properties.getProperty("schema");
            if(StringUtils.isEmpty(schemaName)) {
                schemaName = this.properties.getProperty("_persist_sessionschema");
            }
        }

        this.properties.setProperty("objecttype", "view");
        // Empty names are not written, so any value already in the properties stays in place.
        if(!StringUtils.isEmpty(schemaName)) {
            this.properties.setProperty("SchemaName", schemaName);
        }

        if(!StringUtils.isEmpty(catalogName)) {
            this.properties.setProperty("CatalogName", catalogName);
        }

        // TableName is copied without an emptiness check. The request must also be a
        // CommandExecutor for the query to run.
        String objectName = this.request.getParameter("TableName");
        this.properties.setProperty("TableName", objectName);
        ((CommandExecutor)this.request).execute(new MetadataQuery(), this.properties, this);
    }
}
