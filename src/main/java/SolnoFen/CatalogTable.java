/*
 * Each CatalogTable answers a query by calling the connection method that matches its table name
 * and turning every returned item into a row of strings. Construction only records the column
 * names; initialize turns them into columns, and getRows builds rows through row(). A row's values
 * are placed by position, so each getRows case must pass them in the same order as the column
 * names given in all(). The table and procedure filters are applied twice: once in the connection
 * call, then again by an exact case-insensitive name check.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A system table over one of the connection's catalog calls (sys_catalogs, sys_schemas,
 * sys_tables, sys_tablecolumns, sys_procedures, sys_procedureparameters, sys_keycolumns,
 * sys_foreignkeys). A WHERE CatalogName, SchemaName, TableName or ProcedureName = 'value' narrows
 * the call.
 */
class CatalogTable extends VirtualTable
{
    private final String[] names;

    /**
     * Only the names are kept here; no columns exist until initialize runs.
     */
    CatalogTable(String tableName, String... columnNames) throws Exception {
        super(tableName);
        this.names = columnNames;
    }

    /** The catalog tables by their names in lower case. */
    static List<CatalogTable> all() throws Exception {
        List<CatalogTable> tables = new ArrayList<CatalogTable>();
        tables.add(new CatalogTable("sys_catalogs", "CatalogName"));
        tables.add(new CatalogTable("sys_schemas", "CatalogName", "SchemaName"));
        tables.add(new CatalogTable("sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description"));
        tables.add(new CatalogTable("sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "IsNullable", "IsKey", "Description"));
        tables.add(new CatalogTable("sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description"));
        tables.add(new CatalogTable("sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction", "DataTypeName"));
        tables.add(new CatalogTable("sys_keycolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq", "KeyName"));
        tables.add(new CatalogTable("sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyTable", "PrimaryKeyColumn", "ForeignKeyName", "KeySeq"));
        return tables;
    }

    @Override
    public void initialize() throws Exception {
        this.columnCount = this.names.length;
        this.columns = new ColumnDef[this.names.length];
        // Every column is a string column of width 255, including IsNullable, IsKey, Direction and
        // KeySeq; this is why getRows passes those values through String.valueOf.
        for (int i = 0; i < this.names.length; i++) this.columns[i] = createStringColumn(i, this.names[i], 255);
        super.initialize();
    }

    @Override
    public List<JsonNode> getRows(DbConnection connection, QueryBlock query, QueryParameters parameters) throws Exception {
        // Each filter is looked up on its own; in the name checks below, a null table or procedure
        // name means no filter.
        String catalog = getFilterValue(query, "CatalogName", parameters);
        String schema = getFilterValue(query, "SchemaName", parameters);
        String table = getFilterValue(query, "TableName", parameters);
        String procedure = getFilterValue(query, "ProcedureName", parameters);
        List<JsonNode> rows = new ArrayList<JsonNode>();
        // Among the names all() creates, only sys_foreignkeys reaches the default case.
        switch (this.tableName) {
            case "sys_catalogs":
                for (Catalog c : connection.getCatalogs()) rows.add(row(c.name));
                break;
            case "sys_schemas":
                for (CatalogSchemaItem s : connection.getSchemas(catalog)) rows.add(row(s.catalog, s.schema));
                break;
            case "sys_tables":
                // The returned tables are checked again by exact name: for the filter 'orders', a
                // result ORDERS is kept but ORDERS_2 is dropped even if getTables returned it.
                for (Column t : connection.getTables(catalog, schema, table, null))
                    if (table == null || table.equalsIgnoreCase(t.name)) rows.add(row(t.catalog, t.schema, t.name, t.type, t.remarks));
                break;
            case "sys_tablecolumns":
                // Columns are kept only when their own table matches the filter exactly, in the
                // same way as in sys_tables.
                for (ColumnDef c : connection.getColumns(catalog, schema, table, null))
                    if (table == null || table.equalsIgnoreCase(c.table)) rows.add(row(c.catalog, c.schema, c.table, c.getName(), c.getTypeName(), String.valueOf(c.getNullable()), String.valueOf(c.isKey()), c.comment));
                break;
            case "sys_procedures":
                for (ColumnDescriptor p : connection.getProcedures(catalog, schema, procedure))
                    if (procedure == null || procedure.equalsIgnoreCase(p.name)) rows.add(row(p.catalog, p.schema, p.name, p.remarks));
                break;
            case "sys_procedureparameters":
                // Parameters and key columns get no extra name check; every item the call returns
                // becomes a row.
                for (Procedure p : connection.getProcedureColumns(catalog, schema, procedure))
                    rows.add(row(p.catalog, p.schema, p.procedureName, p.columnName, String.valueOf(p.direction), p.typeName));
                break;
            case "sys_keycolumns":
                for (RowIdentifier k : connection.getPrimaryKeys(catalog, schema, table))
                    rows.add(row(k.catalog, k.schema, k.table, k.column, String.valueOf(k.keySequence), k.keyName));
                break;
            default:
                for (ForeignKeyInfo f : connection.getForeignKeys(catalog, schema, table, 1))
                    rows.add(row(f.fkCatalog, f.fkSchema, f.fkTable, f.fkColumn, f.pkTable, f.pkColumn, f.fkName, String.valueOf(f.keySequence)));
        }
        return rows;
    }

    /**
     * The values become the batch's list in argument order and are labelled through columnMetas.
     * For example, sys_tables passes catalog, schema, name, type and remarks to line up with
     * CatalogName through Description.
     */
    private JsonNode row(String... values) {
        Vector data = new Vector(java.util.Arrays.asList(values));
        // Passing true makes the row editable, so ChunkRow leaves it non-strict.
        return new ChunkRow(new RowBatchHolder("", new RowBatch(false, this.columnMetas, data, null)), true);
    }
}
