/*
 * Holds one schema row as three final strings; CatalogTable's sys_schemas case reads the catalog
 * and schema fields directly rather than through the getters.
 */
package SolnoFen;

/** A schema of a catalog. */
public class CatalogSchemaItem
{
    public final String catalog;
    public final String schema;
    public final String remarks;

    public CatalogSchemaItem(String catalog, String schema, String remarks) {
        this.catalog = catalog;
        this.schema = schema;
        this.remarks = remarks;
    }

    public String getCatalogName() { return this.catalog; }
    public String getSchemaName() { return this.schema; }
}
