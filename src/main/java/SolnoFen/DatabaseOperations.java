/*
 * Declares paired lookups and stores for database metadata: catalogs, schemas, columns, keys,
 * indexes, procedures, privileges and best row identifiers. Each setter takes the same filter
 * arguments as its matching getter, followed by the results array, so results can be recorded
 * under the filters that produced them and handed back by the getter later. Every method may throw
 * any Exception.
 */
package SolnoFen;

public interface DatabaseOperations {
   Catalog[] getCatalogs() throws Exception;

   CatalogSchemaItem[] getSchemas(String catalog) throws Exception;

   /**
    * The columns array narrows the lookup to particular column names in the table.
    */
   Column[] getColumns(String catalog, String schema, String name, String[] columns) throws Exception;

   ColumnDescriptor[] getPrimaryKeys(String catalog, String schema, String name) throws Exception;

   ColumnDef[] getIndexInfo(String catalog, String schema, String name) throws Exception;

   Procedure[] getProcedures(String catalog, String schema, String name) throws Exception;

   Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception;

   TablePrivilege[] getTablePrivileges(String catalog, String schema, String name) throws Exception;

   /**
    * The scope value is passed through as part of the lookup key, unchanged by this interface.
    */
   RowIdentifier[] getBestRowIdentifier(String catalog, String schema, String name, int scope) throws Exception;

   void setCatalogs(Catalog[] results) throws Exception;

   void setSchemas(String catalog, CatalogSchemaItem[] results) throws Exception;

   /**
    * The results correspond to a getColumns call with the same catalog, schema, name and column
    * list.
    */
   void setColumns(String catalog, String schema, String name, String[] columns, Column[] results) throws Exception;

   void setPrimaryKeys(String catalog, String schema, String name, ColumnDescriptor[] results) throws Exception;

   void setIndexInfo(String catalog, String schema, String name, ColumnDef[] results) throws Exception;

   void setProcedures(String catalog, String schema, String name, Procedure[] results) throws Exception;

   void setProcedureColumns(String catalog, String schema, String name, Procedure[] results) throws Exception;

   void setTablePrivileges(String catalog, String schema, String name, TablePrivilege[] results) throws Exception;

   void setBestRowIdentifier(String catalog, String schema, String name, int scope, RowIdentifier[] results) throws Exception;
}
