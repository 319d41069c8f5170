/*
 * Runs one metadata listing against the server and turns its answer into result rows. execute
 * reads the objecttype setting, buildShowSql composes a SHOW or DESC statement from the catalog,
 * schema, table and procedure settings, and runQuery posts it as JSON to the query-request
 * endpoint with a response handler that calls back into this object. During the response,
 * applyStatus records each header name and its position, and bindValues and onRow pass rows to
 * addRow, which looks values up by those positions. Chunk entries and properties gathered during
 * the response are replayed afterwards through the inherited three-argument runQuery, and an
 * exception left in pendingException is rethrown at the end of execute.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

public class MetadataQuery extends SnowflakeRestClient implements ChunkListener, ParameterHandler, Operation
{
   private String sqlText;
   private int objectType;
   /**
    * Header name, after renaming by mapColumnName, mapped to its position in each server row;
    * filled by applyStatus and extended with TableType by addRow.
    */
   private HashMap columnIndexes;
   /**
    * Fixed output layout used only for column listings, built by buildColumnIndexMap.
    */
   private HashMap columnPositions;
   /**
    * Position of each header mapped to the ColumnMetadata received for it.
    */
   private Hashtable<Integer, ColumnMetadata> columnDefs;
   private Hashtable<String, String> properties;
   /**
    * Chunk entries collected by applyResult and processed only after the main response has
    * finished.
    */
   private ItemList chunkBuffer = new ItemList();   

   /**
    * Codes for the accepted values of the objecttype setting; they select both the statement built
    * and how rows are reshaped.
    */
   private static final int OBJ_CATALOG = 1;
   private static final int OBJ_SCHEMA = 2;
   private static final int OBJ_TABLE = 3;
   private static final int OBJ_VIEW = 4;
   private static final int OBJ_COLUMN = 5;
   private static final int OBJ_IMPORTED_KEYS = 6;
   private static final int OBJ_PRIMARY_KEYS = 7;
   private static final int OBJ_PROCEDURE = 8;
   private static final int OBJ_PROCEDURE_COLUMNS = 9;
   
   @Override
   public String getDescription()
   {
     return null;
   }

   @Override
   public void execute(CommandRequest request) throws CoreException 
   {
      // init runs before any setting is read below.
      init(request);
      this.sqlText = "";
      // Fresh maps on each call are needed because applyStatus uses the current map size as the
      // next position, so leftover headers would shift every index.
      this.columnIndexes = new HashMap();
      this.columnDefs = new Hashtable();
      // Any value that matches none of the names below ends the call with a CoreException before a
      // request is sent.
      String objType = this.settings.getString("objecttype");
      if (StringUtils.isEqual(objType, "catalog"))
         objectType = OBJ_CATALOG;
      else if (StringUtils.isEqual(objType, "schema"))
         objectType = OBJ_SCHEMA;
      else if (StringUtils.isEqual(objType, "table"))
         objectType = OBJ_TABLE;
      else if (StringUtils.isEqual(objType, "view"))
         objectType = OBJ_VIEW;
      else if (StringUtils.isEqual(objType, "column"))
      {
         objectType = OBJ_COLUMN;
         // Only column listings need the fixed output layout that buildColumnRow fills.
         columnPositions = buildColumnIndexMap();
      }
      else if (StringUtils.isEqual(objType, "importedkeys"))
    	  objectType = OBJ_IMPORTED_KEYS;
      else if (StringUtils.isEqual(objType, "primarykeys"))
    	  objectType = OBJ_PRIMARY_KEYS;
      else if (StringUtils.isEqual(objType, "procedure"))
    	  objectType = OBJ_PROCEDURE;
      else if (StringUtils.isEqual(objType, "procedurecolumns"))
    	  objectType = OBJ_PROCEDURE_COLUMNS;
      else
         throw new CoreException("CoreException", "Invalid input.");
      runQuery();
      // An error recorded while the response was being handled surfaces here, after runQuery
      // returns normally.
      if (this.pendingException != null) 
        throw this.pendingException; 
   }
   
   private void runQuery() throws CoreException
   {
      this.sqlText = StringUtils.normalize(buildShowSql(objectType), false);
      StringBuilder url = new StringBuilder();
      String urlPart = this.settings.getString("url");
      // The url setting must be non-empty; a base of "abc" becomes
      // "abc/queries/v1/query-request?requestId=" followed by a random UUID.
      if (urlPart.charAt(urlPart.length() - 1) != '/') 
          urlPart = urlPart + "/"; 
      url.append(urlPart).append("queries/v1/query-request").append("?");
      url.append("requestId=").append(UUID.randomUUID().toString());
      
      // Alternating name and value entries: sqlText, then parameters (itself the pair
      // query_timeout and "0"), then sequenceId taken from the settings.
      ArrayList nvlist = new ArrayList();
      ArrayList bindings = new ArrayList();
      bindings.add("query_timeout");
      bindings.add("0");
      nvlist.add("sqlText");
      nvlist.add(this.sqlText);
      nvlist.add("parameters");
      nvlist.add(bindings);
      nvlist.add("sequenceId");
      nvlist.add(this.settings.getString("sequenceid"));
      try 
      {
         String json = toJsonObject(nvlist);
         JsonResponseHandler responseHandler = new JsonResponseHandler(this.connectionConfig, this);
         // The session token comes from the _persist_sessiontoken setting; rows reach this object
         // through the handler's callbacks during this call.
         postRequest(url.toString(), json, this.settings.getString("_persist_sessiontoken"), responseHandler);
         // finish is called only after postRequest returns, so headers and rows from the response
         // have been delivered before chunks are replayed below.
         responseHandler.finish();
      } 
      catch (RetryableException ex)
      {
        // Caught ahead of the general handler so a RetryableException reaches the caller as itself
        // instead of being wrapped.
        throw ex;
      }
      catch (Exception ex) 
      {
        // CoreExceptions pass through unchanged; any other failure is wrapped with its message and
        // kept as the cause.
        if (ex instanceof CoreException)
        	throw (CoreException)ex; 
        else
        	throw new CoreException("CoreException", StringUtils.toMessage(ex), ex);
      }
      
      // The follow-up step runs only when the response supplied properties or at least one chunk
      // entry.
      if ((this.properties != null) || (!this.chunkBuffer.isEmpty())) 
      {
        ChunkMetadata metadata = new ChunkMetadata();
        if (this.properties != null) 
        {
          // Every received property is copied into one ChunkMetadata that all chunk requests below
          // share.
          Enumeration enumeration = this.properties.keys();
          while (enumeration.hasMoreElements()) 
          {
            String key = (String)enumeration.nextElement();
            metadata.setProperty(key, this.properties.get(key));
          } 
        } 
        // Chunks are replayed in the order applyResult received them, each by its name, with this
        // object as listener so their rows also go through addRow.
        Vector vector = this.chunkBuffer.getItems();
        for (int i = 0; i < vector.size(); i++)
          runQuery(((ColumnInfo)vector.get(i)).name, metadata, this);
      } 
    }

   /**
    * Each name is quoted first and tested for blankness afterwards; for example, a table listing
    * with catalog DB and schema S yields "SHOW TABLES IN DB.S", while a schema alone yields "SHOW
    * TABLES IN S". An unknown code leaves the statement empty.
    */
   private String buildShowSql(int queryObjectType) throws CoreException
   {
      StringBuilder sql = new StringBuilder();
      String catalogName = StringUtils.quoteIdentifier(this.settings.getString("CatalogName"), true);
      String schemaName = StringUtils.quoteIdentifier(this.settings.getString("SchemaName"), true);
      String objectName = StringUtils.quoteIdentifier(this.settings.getString("TableName"), true);
      // The procedure name is quoted with a false flag, unlike the other three names, because it
      // is placed inside a LIKE pattern in single quotes.
      String procedureName = StringUtils.quoteIdentifier(this.settings.getString("ProcedureName"), false);
      
      if (queryObjectType == OBJ_CATALOG)
    	  sql.append("SHOW DATABASES IN ACCOUNT");
      else if (queryObjectType == OBJ_SCHEMA) 
      {
         if (StringUtils.isBlank(catalogName)) 
        	 sql.append("SHOW SCHEMAS ");
         else 
        	 sql.append("SHOW SCHEMAS IN ").append(catalogName);
      }
      else if (queryObjectType == OBJ_TABLE)
      {
         sql.append("SHOW TABLES ");
         if (!StringUtils.isBlank(catalogName)) 
         {
            sql.append("IN ").append(catalogName);
            if (!StringUtils.isBlank(schemaName)) 
            	sql.append(".").append(schemaName); 
         }
         else if (!StringUtils.isBlank(schemaName)) 
        	 sql.append("IN ").append(schemaName); 
      }
      else if (queryObjectType == OBJ_VIEW)
      {
          sql.append("SHOW VIEWS ");
          if (!StringUtils.isBlank(catalogName)) 
          {
              sql.append("IN ").append(catalogName);
              if (!StringUtils.isBlank(schemaName)) 
            	  sql.append(".").append(schemaName); 
           }
           else if (!StringUtils.isBlank(schemaName)) 
        	   sql.append("IN ").append(schemaName); 
      }
      else if (queryObjectType == OBJ_PROCEDURE)
      {
    	  // With no catalog and no schema the listing falls back to IN ACCOUNT; a catalog without
    	  // a schema gives IN DATABASE.
    	  sql.append("SHOW PROCEDURES ");
    	  if (!StringUtils.isBlank(procedureName)) 
    		  sql.append(" LIKE '").append(procedureName).append("' ");
          if (!StringUtils.isBlank(catalogName)) 
          {
        	  if (!StringUtils.isBlank(schemaName)) 
        		  sql.append("IN SCHEMA ").append(catalogName).append(".").append(schemaName); 
        	  else
        		  sql.append("IN DATABASE ").append(catalogName); 
          } 
           else if (!StringUtils.isBlank(schemaName)) 
           	   sql.append("IN SCHEMA ").append(schemaName); 
           else
     		  sql.append("IN ACCOUNT");
      }
     else if (queryObjectType == OBJ_IMPORTED_KEYS)
     {
        // Key listings narrow step by step: a table only when catalog, schema and table are all
        // set, otherwise schema, database or the whole account.
        if (!StringUtils.isBlank(catalogName)) 
        {
           if (!StringUtils.isBlank(schemaName)) 
           {
        	  if (!StringUtils.isBlank(objectName))
        		  sql.append("SHOW IMPORTED KEYS IN TABLE ").append(catalogName).append(".").append(schemaName).append(".").append(objectName);
        	  else
        		  sql.append("SHOW IMPORTED KEYS IN SCHEMA ").append(catalogName).append(".").append(schemaName);
           }
           else
        	   sql.append("SHOW IMPORTED KEYS IN DATABASE ").append(catalogName);
        } 
         else
        	 sql.append("SHOW IMPORTED KEYS IN ACCOUNT");
      }
    else if (queryObjectType == OBJ_PRIMARY_KEYS)
    {
       if (!StringUtils.isBlank(catalogName)) 
       {
          if (!StringUtils.isBlank(schemaName)) 
          {
       	    if (!StringUtils.isBlank(objectName))
       		  sql.append("SHOW PRIMARY KEYS IN TABLE ").append(catalogName).append(".").append(schemaName).append(".").append(objectName);
       	    else
       		  sql.append("SHOW PRIMARY KEYS IN SCHEMA ").append(catalogName).append(".").append(schemaName);
          }
          else
       	   sql.append("SHOW PRIMARY KEYS IN DATABASE ").append(catalogName);
       } 
        else
       	  sql.append("SHOW PRIMARY KEYS IN ACCOUNT");
     }
    else if (queryObjectType == OBJ_COLUMN)
    {
      // A table name with a catalog but no schema is written as "DB..T", leaving the schema part
      // empty.
      sql.append("DESC TABLE ");
      if (!StringUtils.isBlank(catalogName)) 
      {
    	sql.append(catalogName);
        if (!StringUtils.isBlank(schemaName)) 
        {
        	sql.append(".").append(schemaName);
            if (!StringUtils.isBlank(objectName))
            	sql.append(".").append(objectName);              
        }
        else if (!StringUtils.isBlank(objectName))
        {             
            sql.append("..").append(objectName);               
        }
      }
      else if (!StringUtils.isBlank(schemaName)) 
      {
         sql.append(schemaName);
         if (!StringUtils.isBlank(objectName))
         {
             sql.append(".").append(objectName);              
         }
      }
      else if (!StringUtils.isBlank(objectName))
      {
         sql.append(objectName);
      }
    }
    else if (queryObjectType == OBJ_PROCEDURE_COLUMNS)
    {
        sql.append("DESC PROCEDURE ");
        // The procsignature setting is appended as is, without quoting, and a catalog is used only
        // together with a schema.
        String signature = this.settings.getString("procsignature");
        if (!StringUtils.isBlank(catalogName) && !StringUtils.isBlank(schemaName)) 
  	      sql.append(catalogName).append(".").append(schemaName).append(".").append(signature);
        else if (!StringUtils.isBlank(schemaName)) 
    	   sql.append(schemaName).append(".").append(signature);
        else
       	   sql.append(signature);
    }
    return sql.toString();
  }
   
  /**
   * Each key gets the map size at the time it is inserted, so the 17 lower-cased names take
   * positions 0 to 16 in insertion order: basecatalogname 0, baseschemaname 1, tablename 2,
   * columnname 3, and so on up to numericprecision 16.
   */
  private HashMap buildColumnIndexMap()
  {
    HashMap hashMap = new HashMap();
    hashMap.put("BaseCatalogName".toLowerCase(), hashMap.size());
    hashMap.put("BaseSchemaName".toLowerCase(), hashMap.size());
    hashMap.put("TableName".toLowerCase(), hashMap.size());
    hashMap.put("ColumnName".toLowerCase(), hashMap.size());
    hashMap.put("ColumnSize".toLowerCase(), hashMap.size());
    hashMap.put("IsKey".toLowerCase(), hashMap.size());
    hashMap.put("IsReadOnly".toLowerCase(), hashMap.size());
    hashMap.put("IsAutoIncrement".toLowerCase(), hashMap.size());
    hashMap.put("Description".toLowerCase(), hashMap.size());
    hashMap.put("IsNullable".toLowerCase(), hashMap.size());
    hashMap.put("NumericScale".toLowerCase(), hashMap.size());
    hashMap.put("DataTypeName".toLowerCase(), hashMap.size());
    hashMap.put("IsUnique".toLowerCase(), hashMap.size());
    hashMap.put("References".toLowerCase(), hashMap.size());
    hashMap.put("PrimaryKeyName".toLowerCase(), hashMap.size());
    hashMap.put("internaltype".toLowerCase(), hashMap.size());
    hashMap.put("NumericPrecision".toLowerCase(), hashMap.size());
    return hashMap;
  }
  
  /**
   * Reshapes one DESC TABLE row into the fixed layout. Catalog, schema and table come from the
   * settings, not from the row, and the headers name, type, null?, primary key, unique key and
   * comment must already be recorded in columnIndexes. setSize leaves slots that nothing fills as
   * null.
   */
  private Vector buildColumnRow(Vector vector) throws CoreException
  {
    Vector columnRow = new Vector();
    columnRow.setSize(this.columnPositions.size());
    columnRow.set((Integer)this.columnPositions.get("BaseCatalogName".toLowerCase()), this.settings.getString("CatalogName"));
    columnRow.set((Integer)this.columnPositions.get("BaseSchemaName".toLowerCase()), this.settings.getString("SchemaName"));
    columnRow.set((Integer)this.columnPositions.get("TableName".toLowerCase()), this.settings.getString("TableName"));
    int nameIndex = ((Integer)this.columnIndexes.get("name")).intValue();
    columnRow.set((Integer)this.columnPositions.get("ColumnName".toLowerCase()), vector.get(nameIndex));
    int typeIndex = ((Integer)this.columnIndexes.get("type")).intValue();
    String type = (String)vector.get(typeIndex);
    // For example "NUMBER(38,0)" gives NUMBER, 38 and 0, which setColumnMetadata receives together
    // with the row and the layout.
    String[] maskedText = maskPassword(type);
    setColumnMetadata(maskedText[0], maskedText[1], maskedText[2], columnRow, this.columnPositions);
    int nullIndex = ((Integer)this.columnIndexes.get("null?")).intValue();
    // Flags are parsed with false as the default, so a missing or unrecognized value is reported
    // as not nullable; key and unique flags below work the same way.
    columnRow.set((Integer)this.columnPositions.get("IsNullable".toLowerCase()), StringUtils.fromBoolean(StringUtils.parseBoolean((String)vector.get(nullIndex), false)));
    int primaryKeyIndex = ((Integer)this.columnIndexes.get("primary key")).intValue();
    columnRow.set((Integer)this.columnPositions.get("IsKey".toLowerCase()), StringUtils.fromBoolean(StringUtils.parseBoolean((String)vector.get(primaryKeyIndex), false)));
    int uniqueKeyIndex = ((Integer)this.columnIndexes.get("unique key")).intValue();
    columnRow.set((Integer)this.columnPositions.get("IsUnique".toLowerCase()), StringUtils.fromBoolean(StringUtils.parseBoolean((String)vector.get(uniqueKeyIndex), false)));
    int commentIndex = ((Integer)this.columnIndexes.get("comment")).intValue();
    columnRow.set((Integer)this.columnPositions.get("Description".toLowerCase()), vector.get(commentIndex));
    return columnRow;
  }
   
  // Splits a type such as "NUMBER(38,0)" into its name and up to two size arguments.
  private String[] maskPassword(String type)
  {
    // A type with no parentheses returns the type alone with both sizes null; "VARCHAR(16777216)"
    // returns VARCHAR and 16777216 with a null scale.
    String[] array = new String[3];
    int index = type.indexOf("(");
    int endIndex = type.indexOf(")");
    if (index < 0 || endIndex < 0)
    {
      array[0] = type;
      return array;
    } 
    array[0] = type.substring(0, index);
    index++;
    String[] tokens = StringUtils.split(type.substring(index, endIndex), true, ",");
    // More than two arguments keep only the name and drop all sizes.
    if (tokens.length > 2)
      return array; 
    for (int i = 0; i < tokens.length; i++) 
      array[i + 1] = tokens[i]; 
    return array;
  }
   
  private void addRow(Vector vector) throws CoreException
  {
    if (this.objectType == OBJ_COLUMN) 
    {
      Vector columnRow = buildColumnRow(vector);
      // Column rows are written against the fixed layout in columnPositions; other listings use
      // the server's own header positions.
      JsonNode jsonNode = this.connectionConfig.getResultRow();
      jsonNode.setStrict(true);
      jsonNode.fromMap(this.columnPositions);
      jsonNode.fromList(columnRow);
      this.connectionConfig.commitResult();
    }
    else 
    {
      JsonNode jsonNode1 = this.connectionConfig.getResultRow();      
      if (this.objectType == OBJ_TABLE)
      {
        // On the first table or view row TableType takes the next free position and keeps it for
        // later rows; with 10 headers it takes position 10, so inserting there appends after the
        // row's 10 values.
        int nextIndex = this.columnIndexes.size();
        if (!this.columnIndexes.containsKey("TableType")) 
        {
          this.columnIndexes.put("TableType", nextIndex);
        } 
        else 
        {
          nextIndex = ((Integer)this.columnIndexes.get("TableType")).intValue();
        } 
        vector.add(nextIndex, "TABLE");
      }
      else if (this.objectType == OBJ_VIEW)
      {
         int nextIndex = this.columnIndexes.size();
         if (!this.columnIndexes.containsKey("TableType"))
         {
             this.columnIndexes.put("TableType", nextIndex);
         } 
         else 
         {      
           nextIndex = ((Integer)this.columnIndexes.get("TableType")).intValue();
         } 
         vector.add(nextIndex, "VIEW");
      }
      jsonNode1.setStrict(true);
      jsonNode1.fromMap(this.columnIndexes);
      jsonNode1.fromList(vector);
      this.connectionConfig.commitResult();
    } 
  }

  /**
   * Renames server headers to the output names that the listing type expects, for example name
   * becomes TableName for tables and views; names that are not listed, and every name for other
   * listing types, pass through unchanged.
   */
  private String mapColumnName(String name)
  {
    if (this.objectType == OBJ_CATALOG)
    {
      if (StringUtils.isEqual(name, "name"))
    	  return "BaseCatalogName"; 
    }
    else
    {
	  if (this.objectType == OBJ_SCHEMA) 
	  {
		if (StringUtils.isEqual(name, "name"))
	    	  return "BaseSchemaName"; 		
        if (StringUtils.isEqual(name, "database_name"))
	    	  return "BaseCatalogName"; 
	  }
	  else
	  {
		
		if (this.objectType == OBJ_VIEW || this.objectType == OBJ_TABLE) 
		{
		  if (StringUtils.isEqual(name, "name"))
		    return "TableName"; 
		  if (StringUtils.isEqual(name, "comment"))
		    return "Description"; 
		  if (StringUtils.isEqual(name, "database_name"))
		    return "BaseCatalogName"; 
		  if (StringUtils.isEqual(name, "schema_name"))
		    return "BaseSchemaName"; 
		}
		else
		{
		  if (this.objectType == OBJ_PROCEDURE) 
		  {
			if (StringUtils.isEqual(name, "name"))
		      return "ProcedureName"; 
			if (StringUtils.isEqual(name, "catalog_name"))
			  return "BaseCatalogName"; 
		    if (StringUtils.isEqual(name, "schema_name"))
 		      return "BaseSchemaName"; 
		    if (StringUtils.isEqual(name, "description")) 
		      return "Description"; 
		  }
		}
	  }
    }
    return name;
  }
   
  @Override
  public void applyStatus(ColumnMetadata status) throws CoreException
  {
    // Headers take consecutive positions in arrival order, keyed by their renamed form, so a name
    // that repeats keeps only its latest position.
    int nextIndex = this.columnIndexes.size();
    this.columnIndexes.put(mapColumnName(status.name), nextIndex);
    this.columnDefs.put(nextIndex, status);
  }
   
  @Override
  public void bindValues(Vector vector) throws CoreException
  {
    // Empty rows are dropped here, while onRow passes every row to addRow.
    if (vector.size() > 0)
      addRow(vector); 
  }
   
  @Override
  public void applyResult(ColumnInfo columnInfo) throws CoreException
  {
   // Chunks are only stored here; runQuery processes them once the whole response has been read.
   this.chunkBuffer.add(columnInfo);
  }

  @Override
  public void applyProperties(Hashtable<String, String> metadataProperties) throws CoreException
  {
    // A later call replaces the stored properties entirely.
    this.properties = metadataProperties;
  }

  /**
   * The query text that is reported back is not used.
   */
  @Override
  public void applyQueryText(String s) throws CoreException
  {
  }
  
  @Override
  public void onRow(Vector vector) throws CoreException
  {
    addRow(vector);
  }
}
