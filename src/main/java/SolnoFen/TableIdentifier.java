/*
 * Holds the catalog, schema, table name and alias that identify a table reference.
 */
package SolnoFen;

public class TableIdentifier extends AsymmetricKeyBase
{
    private String catalog;
    private String schema;
    private String table;
    private String alias;
    
    /**
     * Leaves every part null. The alias can be given only through the four-argument constructor,
     * as this class has no alias setter.
     */
    public TableIdentifier() {
        this.catalog = null;
        this.schema = null;
        this.table = null;
    }

    /**
     * Stores the four parts as given, nulls included.
     */
    public TableIdentifier(String catalog, String schema, String table, String alias) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.alias = alias;
    }

    public String getAlias() {
        return this.alias;
    }
    
    public String getTable() {
        return this.table;
    }
    
    public void setTable(final String table) {
        this.table = table;
    }
    
    public String getCatalog() {
        return this.catalog;
    }
    
    public void setCatalog(final String catalog) {
        this.catalog = catalog;
    }
    
    public String getSchema() {
        return this.schema;
    }
    
    public void setSchema(final String schema) {
        this.schema = schema;
    }
}
