package SolnoFen;

import java.util.Vector;

/**
 * Runs a schema metadata query and copies its reply back into the request.
 */
public class SchemaSessionInit extends BaseCommand implements RowSink, Operation {

    @Override
    public String getDescription() {
        // This command has no identifier.
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {

        // Initialize the query command.
        this.initialize(request);
        // CoreException passes through unchanged. Anything else is wrapped with a
        // "CoreException" source so callers see one exception type.
        try {
            this.executeSchemaQuery();
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("CoreException", StringUtils.getErrorMessage(e), e);
        }
    }

    @Override
    public void addRow(JsonNode networkReply) throws CoreException {
        
        // Copy all the attributes back as properties.
        JsonNode passedRequest = this.request.getResultRow();
        // The result is marked modified before the reply is copied in.
        passedRequest.setStrict(true);
        passedRequest.fromMap(networkReply.toMap());
        // Vector.clone is a shallow copy, so later changes to the reply's list do not alter the
        // result's list.
        passedRequest.fromList((Vector)networkReply.toList().clone());
        // Completed only after the result holds the full reply.
        this.request.commitResult();
    }

    /**
     * Executes a metadata query command.
     */
    private void executeSchemaQuery() throws CoreException {
        
        // Set the properties object.
        this.properties.setString("objecttype", "schema");
        
        // If the catalog is empty, check all other properties.
        String catalogName = this.request.getParameter("CatalogName");
        // Catalog lookup order: the request parameter, then "database", then
        // "_persist_sessiondatabase". If all are empty, CatalogName is not set.
        if (StringUtils.isEmpty(catalogName)) {
            
            // Query the way we normally would.
            catalogName = this.properties.getString("database");
            
            // If not found, check the internal properties.
            if (StringUtils.isEmpty(catalogName)) {
                catalogName = this.properties.getString("_persist_sessiondatabase");
            }
        }
        
        // If a catalog name is found.
        if (!StringUtils.isEmpty(catalogName)) {
            this.properties.setString("CatalogName", catalogName);
        }
        
        // Create a metadata query.
        MetadataQuery scope = new MetadataQuery();
        ((CommandExecutor)this.request).execute(scope, this.properties, this);
    }
}
