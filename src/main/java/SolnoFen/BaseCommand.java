/*
 * Turns a parsed SQL request into entries on a property node, runs the resulting query through the
 * request, and writes the outcome back. initialize must run first, because it sets the property
 * node, connection, parsed statement, ids and log file that every later instance method reads.
 * Parameter binding works out each bound value's target type, either from table metadata or from
 * its JDBC type. It then converts the value to text through convertValue and formatValue and
 * stores type and value at the same position. Execution helpers render SQL into "sqltext" and hand
 * it to the request, and setResult, setAffectedRowsFromKey and sumAffectedRows report results.
 * Static helpers test token and session expiry and look up columns.
 */
package SolnoFen;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

public class BaseCommand
{
  /**
   * Filled in initialize with paging keys, a sequence id and the connection settings; later read
   * for the client timestamp mapping and for the session database and schema defaults.
   */
  protected JsonNode properties = null;
  /**
   * Request given to initialize; execution helpers run through it, and affected-row counts are put
   * on it and committed.
   */
  protected CommandRequest request = null;
  /**
   * Parsed statement from the request's "query" attribute; its expression is searched by column
   * name when binding parameters against table metadata.
   */
  protected Statement query = null;
  protected String logFile = null;
  protected String queryId = null;
  protected String sessionId = null;
  protected String cachedValue = null;
  /**
   * Parsed from the QueryPassthrough connection property, with false as the fallback handed to the
   * parser.
   */
  protected boolean queryPassthrough = false;
  /**
   * Key under which a paging token from the request parameters is copied into the property node.
   */
  protected static final String ROWS_NEXT_KEY = "rows@next";
  /**
   * 86,400,000 ms; formatValue uses it to reduce an instant to its time of day.
   */
  protected static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;
  /**
   * Ticks are 100-nanosecond units, so one millisecond is 10,000 ticks.
   */
  protected static final long TICKS_PER_MILLI = 10000;
  protected static final long NANOS_PER_MILLI = 1000000;
  protected static final long NANOS_PER_SECOND = 1000000000;
  /**
   * Tick count at 1970-01-01 UTC on a 100-ns scale that starts at year 1; subtracting it rebases
   * calendar ticks to the Unix epoch.
   */
  protected static final long DOTNET_EPOCH_TICKS = 621355968000000000L;

  protected static final String MSG_ROWS_INSERTED = "number of rows inserted";
  protected static final String MSG_MULTI_JOIN_ROWS_UPDATED = "number of multi-joined rows updated";
  protected static final String MSG_ROWS_UPDATED = "number of rows updated";
  protected static final String MSG_ROWS_DELETED = "number of rows deleted";

  /**
   * 104,857,600 bytes; the minimum below is 10,485,760 bytes.
   */
  public static final int MAX_BUFFER_SIZE=100 * 1024 * 1024;
  public static final int MIN_BUFFER_SIZE=10 * 1024 * 1024;

  private static final String APPLICATION_NAME = "Example_Vendor";
  /**
   * Set lazily by the first timestamp_ltz or timestamp_ntz conversion and shared by all instances,
   * so a later change to the JVM default zone is not picked up.
   */
  private static TimeZone defaultTimeZone = null;
  protected Connection2 connection = null;

  /**
   * Must be called before any other instance method, since those read the fields set here.
   */
  protected void initialize(CommandRequest request) throws CoreException { 
    this.request = request;

    properties = request.getProperties();
    // A "connection" attribute is a precondition: the session id and every connection property
    // below are read through it.
    connection = (Connection2)request.getAttribute("connection");

    sessionId = connection.getSessionId(); 

    // Paging state from the request parameters replaces what the property node held, but only when
    // the parameter is non-empty.
    if (!StringUtils.isEmpty(this.request.getParameter("iterator@key")))
      properties.setString("iterator@key", this.request.getParameter("iterator@key"));
    
    if (!StringUtils.isEmpty(this.request.getParameter(ROWS_NEXT_KEY)))
    	properties.setString(ROWS_NEXT_KEY, this.request.getParameter(ROWS_NEXT_KEY));

    query = (Statement)request.getAttribute("query");

    queryId = (String)request.getAttribute("queryId");

    logFile = connection.getProperty("Logfile");    
    // Draws a new sequence number for the session on every command and stores it as text.
    properties.setString("sequenceid", SequenceUtils.nextSequence(sessionId)+"");  
    queryPassthrough = StringUtils.parseBoolean(connection.getProperty("QueryPassthrough"), false);
    StringUtils.applyPaths(properties, SnowflakeRestClient.ERROR_MESSAGE_PATHS,SnowflakeRestClient.ERROR_CODE_PATHS);     

    // Must run before the url check, because it copies the connection's url into the node; with no
    // url from either source the command fails here.
    setConnectionProperties();

    if (StringUtils.isEmpty(properties.getString("url")))
    {
      throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[] {"url"}));
    }

  }
  
  /**
   * Does nothing when no Logfile is configured; otherwise it hands message, arguments and level to
   * the logger for that file.
   */
  protected void writeLog(String msg, String[] args, int loglevel)
  {
    if (!StringUtils.isEmpty(logFile))
    {
      Logger.getLogger(logFile).log(loglevel,msg, args);
    }
  }


  /**
   * Searches the select list first for a column whose source is a plain column reference with that
   * name, ignoring case. It then falls back to the condition, where a match yields the expression
   * compared with that column. Returns null when neither search finds one.
   */
  public static Expression findColumnByName(BaseExpression query, String name) throws CoreException 
	{
	  ExpressionList eList = query.getColumns();
	  for (int i = 0; i < eList.size(); i++) {
	    Expression column = (Expression)eList.get(i);
	    Expression2 source = column.getSource();
	    if (source !=null && source instanceof ColumnExpression)
	    {
	      if (StringUtils.equalsIgnoreCase(name,((ColumnExpression)source).getName()))
	        return column;
	    }
	  }
	  return findColumnInExpression(name, query.getCondition());
	}


  /**
   * Resolves the column through the query, takes its FROM source or the query's default, and reads
   * "internaltype" from the lookup keyed by the lower-cased table name. Example: a column of
   * Orders is looked up under "orders", and a timestamp_tz type becomes the given mapping when the
   * mapping is non-empty. Throws when no lookup exists for the table.
   */
  public static String getColumnTypeFromTable(Expression column, BaseExpression query, Hashtable<String, ColumnLookup> lookups, String defaultTimestampMapping) throws CoreException
  {
    // A match replaces the input so that the source table and column name come from the resolved
    // column.
    Expression resolved = query.findColumn(column.getQualifier(), column.getAlias());
    if (resolved != null)
      column = resolved;
       
    FromSource FromSource = column.getFrom();
    if (FromSource == null)
      FromSource = query.getDefaultSource();
    
    String tableName = FromSource.getTable().toLowerCase();
  
    if (!lookups.containsKey(tableName))
      throw new CoreException("CoreException",StringUtils.format("The table '{0}' doesn't exist.", new String[] {tableName}));
    
    String columnType = lookups.get(tableName).getAttribute(column.getColumnName(), "internaltype");

    if (StringUtils.equalsIgnoreCase(columnType, "timestamp_tz") && !StringUtils.isEmpty(defaultTimestampMapping)) 
    {
    	columnType = defaultTimestampMapping;
    }

    return columnType;
  }


  /**
   * Resolves the column like getColumnTypeFromTable but searches a flat metadata list by database,
   * schema, table and column. The "doesn't exist" error names the table even when only the column
   * failed to match.
   */
  public static String getColumnTypeFromList(Expression column, BaseExpression query, List<ColumnMetaImpl> columns, String defaultTimestampMapping) throws CoreException
  {
    Expression resolved = query.findColumn(column.getQualifier(), column.getAlias());
    if (resolved != null)
      column = resolved;
       
    FromSource fromSource = column.getFrom();
    if (fromSource == null)
    	fromSource = query.getDefaultSource();

    ColumnMetaImpl match = findMatchingColumn(fromSource.getDatabase(), fromSource.getSchema(), fromSource.getTableName(), column.getColumnName(), columns);
    
    if (match == null) {
      throw new CoreException("CoreException",StringUtils.format("The table '{0}' doesn't exist.", new String[] {fromSource.getTable()}));
    }
    
    String columnType = match.getAttribute("internaltype");
    if (StringUtils.equalsIgnoreCase(columnType, "timestamp_tz") && !StringUtils.isEmpty(defaultTimestampMapping)) 
    {
      columnType = defaultTimestampMapping;
    }

    return columnType;
  }



  /**
   * Asks the connection's result writer for the named table's metadata; any failure is rethrown as
   * CoreException with the cause kept.
   */
  protected ResultMetadata describeTable(String table) throws CoreException
  {   
    ResponseWriter writer = connection.getResultWriter();
    try
    {
      return writer.describe(new FromSource(table));
    }
    catch(Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }  
  }


  /**
   * Writes a one-row result with a success flag at index 0 and, at index 1, either the row count
   * or the error message. Example: setResult(5, null) maps Success→0 and AffectedRows→1 with data
   * ["True", "5"], while setResult(0, "denied") maps ErrorMessage→1 with data ["False", "denied"].
   */
  protected void setResult(int rowsAffected, String errorMessage) throws Exception
  {
    ResponseWriter writer = connection.getResultWriter();
    ColumnDef[] columns = new ColumnDef[1];
    columns[0] = new ColumnDef("AffectedRows", "AffectedRows");
    writer.setColumns(columns);

    JsonNode responseNode = HttpClientFactory.create();
    responseNode.setStrict(true);

    HashMap<String,Object> map = new HashMap<String,Object>();
    Vector<String> data = new Vector<String>();

    int index = 0;
    // Each key's index comes from the same counter, in the order values are added to data, so map
    // positions and data positions stay aligned.
    map.put("Success", index++);
    if (StringUtils.isEmpty(errorMessage))
    {
      map.put("AffectedRows", index++);
      data.add("True");
    }
    else
    {
      map.put("ErrorMessage", index++);
      data.add("False");
    }

    if (StringUtils.isEmpty(errorMessage))
      data.add("" + StringUtils.valueOf(rowsAffected));      
    else
      data.add(errorMessage);

      
    responseNode.fromMap(map);
    responseNode.fromList(data);
    writer.write(ResponseWriter.RESULT_KEY, responseNode);

    return;
  }



  /**
   * Renders a bound value as text for the request, and a null value becomes the literal "null".
   * Date and time names go through formatValue, binary becomes encoded text, and every other type
   * uses the value's own formatting. timestamp_tz is not in the date list, so it takes that last
   * path.
   */
  protected String convertValue(ColumnValue value, String typeName) throws Exception
  {
    Object o = value.getValue();
    if (o == null)
    {
      return "null";
    }
    else
    {
      if (StringUtils.equalsIgnoreCase(typeName, "time") || 
            StringUtils.equalsIgnoreCase(typeName, "date") ||
            StringUtils.equalsIgnoreCase(typeName, "timestamp") ||
            StringUtils.equalsIgnoreCase(typeName, "timestamp_ltz") || 
            StringUtils.equalsIgnoreCase(typeName, "timestamp_ntz"))
      {
        if (o instanceof DateTimeValue)
        {
          return formatValue((DateTimeValue)o, typeName);
        }
        else if (o instanceof String)
        {
          // A string is parsed into a DateTimeValue first, so a parse failure surfaces here as an
          // exception.
          return formatValue( DateTimeValue.parse((String)o), typeName);
        }
        else
        {
          throw new CoreException("CoreException",StringUtils.format("Couldn't convert '{0}' to type '{1}'", new String[] {o.toString(), typeName}));
        }
      }
      else if (StringUtils.equalsIgnoreCase(typeName, "binary"))
      {
        if (o instanceof byte[])
        {
          String base64Encoded = StringUtils.encode((byte[])o, false);
          return StringUtils.convertCharset(base64Encoded,"ISO8859-1");
        }
        else if (o instanceof InputStream)
        {
          InputStream in = (InputStream)o;
          int length = 0;
          byte[] buffer = new byte[1024];
          
          ByteStreamBuffer bsb = new ByteStreamBuffer();
          
          // Reads until read returns 0 or -1, holding the whole stream in memory before encoding.
          while ((length=in.read(buffer,0,buffer.length))>0) {
            bsb.append(buffer,0,length);
          }      
          String base64Encoded = StringUtils.encode(bsb.toByteArray(), false);
          return StringUtils.convertCharset(base64Encoded,"ISO8859-1");

        }
        else
        {
          throw new CoreException("CoreException",StringUtils.format("Couldn't convert '{0}' to type '{1}'", new String[] {o.toString(), typeName}));
        }
      }   
      else
      {    
        return value.format("");
      }
    }  
  }


  /**
   * Binds each bound parameter using only its JDBC type. pos counts only bound values, so unbound
   * ones leave no gap. Example: for parameters [a bound, b unbound, c bound], a goes to position 0
   * and c to position 1. Any failure, conversion errors included, is rethrown as CoreException.
   */
  protected void bindParameters(JsonNode properties, ExpressionList<ColumnExpression> parameters) throws CoreException
  {
    try
    {      
      int pos = 0;
      for (int i = 0; i < parameters.size(); i++)
      {  
        ColumnValue value = parameters.get(i).getBoundValue();
        if (value==null) continue;

        if (value instanceof ColumnValue)
        {
          ColumnValue paramValue = value;
          String typeName = mapJdbcType(paramValue.getType());
          String v = StringUtils.escape(convertValue(paramValue, typeName),false);

          properties.putElement("parametertype",typeName, pos);
          properties.putElement("parametervalue", v, pos);

          pos++;
        }
      }

    }
    catch (Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }
  }
   

  /**
   * Works like bindParameters but prefers the declared type of the matching column in the table
   * lookups. It falls back to the JDBC type when the column isn't found in the query or its
   * declared type is empty. Returns without binding when parameters is null.
   */
  protected void bindParametersWithTable(JsonNode properties, ExpressionList<ColumnExpression> parameters, Hashtable<String, ColumnLookup> lookups) throws CoreException
  {
    if (parameters == null) return;
        
    try
    {
      int pos = 0;
      for (int i = 0; i < parameters.size(); i++)
      {  
        ColumnExpression column = parameters.get(i);
        ColumnValue value = column.getBoundValue();
        if (value==null) continue;

        if (value instanceof ColumnValue)
        {
          ColumnValue paramValue = value;
          String columnName = column.getName();

          // The match may come from the select list or the condition; a condition match supplies
          // the expression compared with the parameter, whose table column then gives the type.
          Expression expr=findColumnByName(this.query.getExpression(), columnName);
          if (expr!=null)
          {
            // The configured client timestamp mapping replaces timestamp_tz column types.
            String typeName = getColumnTypeFromTable(expr, this.query.getExpression(), lookups, this.properties.getString("_persist_client_timestamp_mapping"));

            if (StringUtils.isEmpty(typeName))
            {
              typeName = mapJdbcType(paramValue.getType());
            }
            String v = StringUtils.escape(convertValue(paramValue, typeName),false);

            properties.putElement("parametertype",typeName, pos);
            properties.putElement("parametervalue", v, pos);
            pos++;
          }
          else
          {
            String typeName = mapJdbcType(paramValue.getType());
            String v = StringUtils.escape(convertValue(paramValue, typeName),false);

            properties.putElement("parametertype",typeName, pos);
            properties.putElement("parametervalue", v, pos);
            pos++;
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }
  }


  /**
   * Same flow as bindParametersWithTable, except the declared type comes from a flat column
   * metadata list rather than per-table lookups.
   */
  protected void bindParametersWithList(JsonNode properties, ExpressionList<ColumnExpression> parameters, List<ColumnMetaImpl> columns) throws CoreException
  {
    if (parameters == null) return;
        
    try
    {
      int pos = 0;
      for (int i = 0; i < parameters.size(); i++)
      {  
        ColumnExpression column = parameters.get(i);
        ColumnValue value = column.getBoundValue();
        if (value==null) continue;

        if (value instanceof ColumnValue)
        {
          ColumnValue paramValue = value;
          String columnName = column.getName();

          Expression expr=findColumnByName(this.query.getExpression(), columnName);
          if (expr!=null)
          {
            String typeName = getColumnTypeFromList(expr, this.query.getExpression(), columns, this.properties.getString("_persist_client_timestamp_mapping"));

            if (StringUtils.isEmpty(typeName))
            {
              typeName = mapJdbcType(paramValue.getType());
            }
            String v = StringUtils.escape(convertValue(paramValue, typeName),false);

            properties.putElement("parametertype",typeName, pos);
            properties.putElement("parametervalue", v, pos);
            pos++;
          }
          else
          {
            String typeName = mapJdbcType(paramValue.getType());
            String v = StringUtils.escape(convertValue(paramValue, typeName),false);

            properties.putElement("parametertype",typeName, pos);
            properties.putElement("parametervalue", v, pos);
            pos++;
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }
  }


  protected void setAffectedRowsFromKey(String key, Vector data, HashMap columns) throws CoreException
  {
    int index = ((Integer)columns.get(key)).intValue();
    request.putParameter("@affectedrows", (String)data.get(index));
    request.commitResult();
  }


  protected void sumAffectedRows(String[] keys, Vector data, HashMap columns) throws CoreException 
  {
    int affected =0;
    for (int i=0; i<keys.length; i++)
    {
      if (columns.containsKey(keys[i]))
      {
        affected += StringUtils.parseInt(data.get(((Integer)columns.get(keys[i])).intValue()).toString(), 0);
      }
    }

    request.putParameter("@affectedrows", affected+"");
    request.commitResult();
  }


  /**
   * Case-insensitive test for the date and time type names; timestamp_tz is included, plain
   * "timestamp" is not.
   */
  protected boolean isDateType(String type)
  {
    if (StringUtils.equalsIgnoreCase(type, "date") || 
          StringUtils.equalsIgnoreCase(type, "timestamp_ntz") || 
          StringUtils.equalsIgnoreCase(type, "timestamp_ltz") ||
          StringUtils.equalsIgnoreCase(type, "timestamp_tz") || 
          StringUtils.equalsIgnoreCase(type, "time"))
      return true;
    return false;
  }

  /**
   * Converts a date-time value to the tick-based text the request expects, chosen by type name; an
   * unlisted name throws.
   */
  protected String formatValue(DateTimeValue value, String typeName) throws CoreException
  {
    if (StringUtils.equalsIgnoreCase(typeName, "time"))
    {
      long ticks = value.getEpochMillis();
      // Folds the epoch millis into one day, negatives included. Example: -1000 ms gives (-1000 +
      // 86,400,000) % 86,400,000 = 86,399,000 ms, then 86,399,000,000,000 after scaling to
      // nanoseconds.
      ticks = ((ticks % MILLIS_PER_DAY) + MILLIS_PER_DAY) % MILLIS_PER_DAY;
      ticks *= NANOS_PER_MILLI;
      return StringUtils.formatTicks(ticks);
    }    
     else if (StringUtils.equalsIgnoreCase(typeName, "date"))
    {
      long ticks = value.getEpochMillis();
      // Uses the current JVM default zone, not the cached static; at UTC+2 an instant of 0 ms
      // becomes 7,200,000.
      TimeZone defaultTimeZone = TimeZone.getDefault();
      int utcOffset = defaultTimeZone.getOffset(ticks); // offset in ms
      // shift by the local zone offset
      ticks = ticks + utcOffset;
      return StringUtils.formatTicks(ticks);
    }    
    else if (StringUtils.equalsIgnoreCase(typeName, "timestamp_ltz"))
    {
    	if (defaultTimeZone == null) {
        defaultTimeZone = TimeZone.getDefault();
    	}
	  	// Rebases calendar ticks to the Unix epoch and scales 100-ns ticks to nanoseconds, with no
	  	// zone applied. Example: one second after the epoch is 10,000,000 ticks, giving
	  	// 1,000,000,000.
	  	long nanosDiff = (value.getCalendar().getTicks() - DOTNET_EPOCH_TICKS) * 100;

	  	return StringUtils.formatTicks(nanosDiff);
    }   
    else if (StringUtils.equalsIgnoreCase(typeName, "timestamp_ntz"))
    {
      // shift by the local zone offset, daylight saving included
    	if (defaultTimeZone == null) {
        defaultTimeZone = TimeZone.getDefault();
    	}
    	// parsedValue is in ticks since the Unix epoch; the daylight check tests that instant in
    	// the cached zone.
    	long parsedValue = value.getCalendar().getTicks() - DOTNET_EPOCH_TICKS;
    	DateTimeValue dtVal = new DateTimeValue(parsedValue);
  		long offsetTicks;
      if (defaultTimeZone.inDaylightTime(dtVal.toDate())){
      	// Example: with a raw offset of 3,600,000 ms and 3,600,000 ms of DST savings in summer,
      	// 7,200,000 × 10,000 = 72,000,000,000 ticks are added, i.e. two hours.
      	offsetTicks = ((long) defaultTimeZone.getRawOffset() + defaultTimeZone.getDSTSavings()) * TICKS_PER_MILLI;
      }
      else {
      	// Outside daylight time only the raw offset applies; the int offset widens to long through
      	// the long constant.
      	offsetTicks = defaultTimeZone.getRawOffset() * TICKS_PER_MILLI;
      }
  		long nanosDiff = (parsedValue + offsetTicks) * 100;
    	return StringUtils.formatTicks(nanosDiff);
    }   
    else if (StringUtils.equalsIgnoreCase(typeName, "timestamp_tz"))
    {

	  	// Same rebasing and scaling as timestamp_ltz, without any zone adjustment.
	  	long nanosDiff = (value.getCalendar().getTicks() - DOTNET_EPOCH_TICKS) * 100;
	  	return StringUtils.formatTicks(nanosDiff);
    }
    throw new CoreException("CoreException","Unknown data type "+typeName);
  }


  /**
   * Maps a java.sql.Types code to a server type name. Integer codes and DECIMAL map to FIXED and
   * floating codes map to REAL. Unlisted codes such as CHAR or NUMERIC fall back to TEXT, so the
   * result is never null.
   */
  protected String mapJdbcType(int jdbcType) throws CoreException
  {
    String snowflakeType = null;
    switch(jdbcType)
    {
    case java.sql.Types.BIGINT:
    case java.sql.Types.INTEGER:      
    case java.sql.Types.SMALLINT:
    case java.sql.Types.TINYINT:
    case java.sql.Types.DECIMAL:
        snowflakeType = "FIXED";
        break;

    case java.sql.Types.DOUBLE:
    case java.sql.Types.FLOAT:
        snowflakeType = "REAL";
        break;
        
    case java.sql.Types.BOOLEAN:
        snowflakeType = "BOOLEAN";
        break;
        
    case java.sql.Types.BINARY:
        snowflakeType = "BINARY";
        break;

    case java.sql.Types.VARCHAR:
        snowflakeType = "TEXT";
        break;

    case java.sql.Types.TIME:
        snowflakeType = "TIME";
        break;
        
    case java.sql.Types.DATE:
        snowflakeType = "DATE";
        break;
        
    case java.sql.Types.TIMESTAMP:
        snowflakeType = "TIMESTAMP_NTZ";
        break;

    default:
      snowflakeType = "TEXT";
      break;    
    }
    return snowflakeType;
  }
  

  /**
   * Tries to create a temporary table named after the source table plus "_TMP_" and, outside the
   * HTTP test-file modes, a random UUID. Database and schema default to the session's persisted
   * values. It makes up to three attempts. A FromSource comes back only when createTable throws a
   * message that names the table and contains the "does not exist or not authorized" phrase. If
   * every attempt returns normally or fails another way, the result is null.
   */
  protected FromSource createTempTable(FromSource fromSource) throws CoreException  
  {
    FromSource tmpTable = null;
    int count = 3;
    do
    {
      String tableName = fromSource.getTable()+"_TMP_";

      // When either test-file property is set the name has no UUID, so it is identical across
      // runs.
      if (StringUtils.isEmpty(this.connection.getProperty("HTTPTestFile")) && StringUtils.isEmpty(this.connection.getProperty("GenerateHTTPTestFile")))
      {
        tableName += UUID.randomUUID().toString();
      }
      String database = StringUtils.isEmpty(fromSource.getDatabase()) ? properties.getString("_persist_sessiondatabase") : fromSource.getDatabase();
      String schema = StringUtils.isEmpty(fromSource.getSchema()) ? properties.getString("_persist_sessionschema") : fromSource.getSchema();

      try
      {
          count--;
          connection.createTable(database, schema, tableName);
      }
      catch(Exception e)
      {
        String msg = e.getMessage().toLowerCase();
        if (msg.contains(tableName.toLowerCase()) && msg.contains(" does not exist or not authorized."))
        {
        	tmpTable = new FromSource(database, schema, tableName);
        	break;
        }        	
      }
    }
    while(count>0);
    return tmpTable;
  }
  
  
  /**
   * Flattens every table lookup into one metadata list with position -1; Hashtable enumeration
   * order is unspecified, so the order of tables in the list is too.
   */
  private List<ColumnMetaImpl> buildColumnList(Hashtable<String, ColumnLookup> lookups) throws Exception
  {
    List<ColumnMetaImpl> columns = new ArrayList<ColumnMetaImpl>();
    Enumeration<String> keys = lookups.keys();
    while(keys.hasMoreElements())
    {
      ColumnLookup lookup = lookups.get(keys.nextElement());
      for (int i=0; i<lookup.getCount(); i++)
      {
        columns.add(ColumnMetaImpl.create(-1,lookup.getName(i), lookup.getName(i),lookup.getTypeName(i), lookup.getType(i), lookup.getColumnDef(i)));
      }
    }

    return columns;
  }


  /**
   * Runs the metadata filter for the query over the flattened columns and reports whether it
   * matched anything; a null or empty result means false.
   */
  protected boolean hasResults(BaseExpression query, Hashtable<String,ColumnLookup> lookups) throws CoreException
  {
    try
    {  
       MetadataFilter filter = new MetadataFilter(query, buildColumnList(lookups));
       filter.setQuery(this.query);
       Hashtable matches = filter.filter();
	   
	   if (matches == null || matches.isEmpty()) 
	    return false;
	   else
	     return true;
	  }
	  catch(Exception e)
	  {
	    throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
	  }
  }


  /**
   * Renders the query to SQL, escapes it into "sqltext" and executes the request with an async
   * result handler; returns true whenever no exception is thrown.
   */
  protected boolean executeText(JsonNode properties, BaseExpression query) throws CoreException
  {
    int rowsAffected=0;
    try
    {
      SqlRenderer renderer = new SqlRenderer();
      String sqlText = renderer.render(query);
      properties.setString("sqltext", StringUtils.escape(sqlText,false));
      
      this.request.execute(new AsyncQueryResults(), properties);
    }
    catch(Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }
    return true;
  }



  /**
   * Builds a DROP TABLE statement for the given source in the server dialect, renders it with
   * default options and executes it through the request.
   */
  protected void executeTable(JsonNode properties, FromSource fromSource) throws CoreException
  {
    try
    {
        DropTableStatement translator = new DropTableStatement(new SnowflakeDialect());
        translator.setTable(fromSource);
        Dialect renderer = new SqlRenderer();
        renderer.setOptions(SqlOptions.DEFAULT);
        String v = renderer.render(translator);

        properties.setString("sqltext", StringUtils.escape(v,false));
        this.request.execute(new AsyncQueryResults(), properties);
    }
    catch (Exception e)
    {
      throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
    }
  }


  /**
   * Treats the master token as expired once 90% of its validity has passed since login. Example
   * with the default 14,400 s: the margin is 14,400 × 100 = 1,440,000 ms, so expiry falls at login
   * + 12,960,000 ms. A missing login time parses to 0, so the token counts as expired.
   */
  public static boolean isMasterTokenExpired(JsonNode properties) throws CoreException
  {
    long lastLogin = StringUtils.parseLong(properties.getString("_sessionlogintime"), 0);
    int masterValidityInSeconds = StringUtils.parseInt(properties.getString("_persist_mastervalidityinseconds"), 4 * 3600);
    final long tenPercentOfMasterTokenValidityInMs = masterValidityInSeconds * 100;
    final long expireOn = lastLogin + (masterValidityInSeconds * 1000 - tenPercentOfMasterTokenValidityInMs);
    if (System.currentTimeMillis() > expireOn )
    {
      return true;
    }
    return false;
  }


  /**
   * Applies the same 90% rule to the session: with the default 3,600 s the margin is 360,000 ms,
   * and expiry falls at login + 3,240,000 ms.
   */
  public static boolean isSessionExpired(JsonNode properties) throws CoreException
  {
    long lastLogin = StringUtils.parseLong(properties.getString("_sessionlogintime"), 0);
    int validityInSeconds = StringUtils.parseInt(properties.getString("_validityinseconds"), 3600);
    final long tenPercentOfSessionValidityInMs = validityInSeconds * 100;
    final long expireOn = lastLogin + (validityInSeconds * 1000 - tenPercentOfSessionValidityInMs);
    if (System.currentTimeMillis() > expireOn )
    {
      return true;
    }
    return false;
  }


   /**
    * Returns the first column whose table matches by name or alias and whose column matches by
    * name or label, ignoring case. An empty database or schema matches any catalog or schema, and
    * the result is null when nothing matches.
    */
   protected static ColumnMetaImpl findMatchingColumn(String database, String schema, String table, String column,  List<ColumnMetaImpl> columns) 
  {
    ColumnMetaImpl retVal = null;
    for (int i = 0; i < columns.size(); i++)
    {
      ColumnMetaImpl col = columns.get(i);
            
      if (!StringUtils.isEmpty(database) && !StringUtils.equalsIgnoreCase(database, col.getTableCatalog()))
      {
        continue;
      }
            
      if (!StringUtils.isEmpty(schema) && !StringUtils.equalsIgnoreCase(schema, col.getTableSchema()))
      {
        continue;
      }
      
      if (!StringUtils.equalsIgnoreCase(table, col.getTableName()) && !StringUtils.equalsIgnoreCase(table, col.getTableAlias()))
      {
        continue;
      }
      
      if (!StringUtils.equalsIgnoreCase(column, col.getColumnName()) && !StringUtils.equalsIgnoreCase(column, col.getColumnLabel()))
      {
        continue;
      }
      
      retVal = col;
      break;
    }
    return retVal;
  }


  /**
   * Searches a condition tree for a comparison whose right side is a column reference with the
   * given name and returns its left side. ComparisonExpression nodes are searched left before
   * right. IS NULL and IN subqueries are searched in their select list, then their own condition,
   * and NOT is unwrapped. Any other node, null included, yields null.
   */
  private static Expression findColumnInExpression(String name, Expression2 expression) throws CoreException 
  {
    if (expression instanceof ComparisonPredicate)
	  {
	    ComparisonPredicate comPredicate = (ComparisonPredicate)expression;
      Expression2 left = comPredicate.getLeft();
      Expression2 right = comPredicate.getRight();

      boolean found = false;
      if (right != null && right instanceof ColumnExpression) 
      {
        ColumnExpression column = (ColumnExpression) right;
        if (column != null && StringUtils.equalsIgnoreCase(name,column.getName()))
          found = true;
      }

      if (found && left instanceof Expression) 
      {
        return (Expression)left;
      }
	  }
	  else if (expression instanceof ComparisonExpression)
	  {
	    ComparisonExpression expr = (ComparisonExpression)expression;
      Expression found = findColumnInExpression(name, expr.getLeft());
      if (found == null)
        return findColumnInExpression(name,expr.getRight());
      else
        return found;
	  }
	  else if (expression instanceof IsNullExpression && ((IsNullExpression)expression).getExpression() != null)
	  {
	    QueryBlock block = ((IsNullExpression)expression).getExpression();
      ExpressionList eList = block.getColumns();
      for (int i = 0; i < eList.size(); i++) {
			  Expression column = (Expression)eList.get(i);
			  Expression2 source = column.getSource();
			  if (source !=null && source instanceof ColumnExpression){
			  	if (StringUtils.equalsIgnoreCase(name,((ColumnExpression)source).getName()))
			  	  return column;
			  }
      }
      
      return findColumnInExpression(name,block.getWhere());
	  }
	  else if (expression instanceof InExpression)
	  {
	    QueryBlock block = ((InExpression)expression).getQuery();
      ExpressionList eList = block.getColumns();
      for (int i = 0; i < eList.size(); i++) {
        Expression column = (Expression)eList.get(i);
        Expression2 source = column.getSource();
        if (source !=null && source instanceof ColumnExpression){
          if (StringUtils.equalsIgnoreCase(name,((ColumnExpression)source).getName()))
            return column;
        }
      }
      
      return findColumnInExpression(name,block.getWhere());
	  }
	  else if (expression instanceof NotExpression)
	  {
      return findColumnInExpression(name,((NotExpression)expression).getExpression());
	  }
	  
	  return null;
  }


  /**
   * Copies each non-empty connection property into the node under its key, so an empty connection
   * value leaves an existing entry untouched. Later steps can overwrite earlier ones: persisted
   * names, then SSOProperties pairs, then OAuth and request-header setup.
   */
  private void setConnectionProperties() throws CoreException
  {
    if (!StringUtils.isEmpty(connection.getProperty("user")))
      properties.setString("user", connection.getProperty("user"));

    if (!StringUtils.isEmpty(connection.getProperty("password")))
      properties.setString("password", connection.getProperty("password"));

    if (!StringUtils.isEmpty(connection.getProperty("rolename")))
      properties.setString("rolename", connection.getProperty("rolename"));

    if (!StringUtils.isEmpty(connection.getProperty("authscheme"))) 
      properties.setString("authscheme", connection.getProperty("authscheme"));

    if (!StringUtils.isEmpty(connection.getProperty("url")))
      properties.setString("url", connection.getProperty("url"));
    
    if (!StringUtils.isEmpty(connection.getProperty("account")))
      properties.setString("account", connection.getProperty("account"));
    
    // The application name is the only setting here with a fallback, a fixed constant.
    if (!StringUtils.isEmpty(connection.getProperty("applicationname")))
      properties.setString("applicationname", connection.getProperty("applicationname"));
    else
      properties.setString("applicationname", APPLICATION_NAME);

    if (!StringUtils.isEmpty(connection.getProperty("warehouse")))
      properties.setString("warehouse", connection.getProperty("warehouse"));

    if (!StringUtils.isEmpty(connection.getProperty("database")))
      properties.setString("database", connection.getProperty("database"));

    if (!StringUtils.isEmpty(connection.getProperty("schema")))
      properties.setString("schema", connection.getProperty("schema"));

    if (!StringUtils.isEmpty(connection.getProperty("mfapasscode")))
      properties.setString("mfapasscode", connection.getProperty("mfapasscode"));
    
    if (!StringUtils.isEmpty(connection.getProperty("privatekey")))
      properties.setString("privatekey", connection.getProperty("privatekey"));
    
    if (!StringUtils.isEmpty(connection.getProperty("privatekeytype")))
      properties.setString("privatekeytype", connection.getProperty("privatekeytype"));
    
    if (!StringUtils.isEmpty(connection.getProperty("privatekeypassword")))
      properties.setString("privatekeypassword", connection.getProperty("privatekeypassword"));

    if (!StringUtils.isEmpty(connection.getProperty("ignorecase"))) 
      properties.setString("ignorecase", connection.getProperty("ignorecase"));   

    if (!StringUtils.isEmpty(connection.getProperty("asyncquerytimeout"))) 
      properties.setString("asyncquerytimeout", connection.getProperty("asyncquerytimeout"));

    if (!StringUtils.isEmpty(connection.getProperty("PageBufferSize"))) 
      properties.setString("PageBufferSize", connection.getProperty("PageBufferSize"));
  
    if (!StringUtils.isEmpty(connection.getProperty("PageSize"))) 
      properties.setString("PageSize", connection.getProperty("PageSize"));

    // The version string sent depends on enablearrow, which defaults to true.
    if (connection.getBoolean("enablearrow", true))
      properties.setString("snowflakeversion", "3.13.5");
    else 
      properties.setString("snowflakeversion", "3.5.1");

    properties.setString("appname", "JDBC");

     // Connection Properties 
    if (!StringUtils.isEmpty(connection.getProperty("ReplaceInvalidUTF8Chars"))) 
      properties.setString("ReplaceInvalidUTF8Chars", connection.getProperty("ReplaceInvalidUTF8Chars")); 

    if (!StringUtils.isEmpty(connection.getProperty("RetryOnS3Timeout")))
      properties.setString("RetryOnS3Timeout", connection.getProperty("RetryOnS3Timeout")); 
      
    if (!StringUtils.isEmpty(connection.getProperty("parallellevel"))) 
      properties.setString("parallellevel", connection.getProperty("parallellevel")); 

    if (!StringUtils.isEmpty(connection.getProperty("UseVirtualHosting")))
      properties.setString("UseVirtualHosting", connection.getProperty("UseVirtualHosting"));

    if (!StringUtils.isEmpty(connection.getProperty("MaxThreads")))
      properties.setString("MaxThreads", connection.getProperty("MaxThreads"));

    if (!StringUtils.isEmpty(connection.getProperty("proofkey")))
      properties.setString("proofkey",connection.getProperty("proofkey"));

    if (!StringUtils.isEmpty(connection.getProperty("externaltoken")))
      properties.setString("externaltoken", connection.getProperty("externaltoken"));

    if (!StringUtils.isEmpty(connection.getProperty("sessionparameters")))
      properties.setString("sessionparameters", connection.getProperty("sessionparameters"));

    if (!StringUtils.isEmpty(connection.getProperty("oauthauthenticator")))
      properties.setString("oauthauthenticator", connection.getProperty("oauthauthenticator"));

    if (!StringUtils.isEmpty(connection.getProperty("state")))
      properties.setString("state", connection.getProperty("state"));

    if (!StringUtils.isEmpty(connection.getProperty("PKCEVerifier")))
      properties.setString("PKCEVerifier", connection.getProperty("PKCEVerifier"));

    // copy each persisted property that is set
    for(int i=0; i < ConnectionPropertyKeys.persistedPropertyNames.length;i++){
      String key = ConnectionPropertyKeys.persistedPropertyNames[i];
      if (!StringUtils.isEmpty(connection.getProperty(key)) ) 
      {
        properties.setString(key, connection.getProperty(key));
      }
    }
    
    // Parses SSOProperties as a connection string and sets each key-value pair, overriding
    // same-named keys set above; a parse error becomes CoreException.
    if (!StringUtils.isEmpty(connection.getProperty("SSOProperties"))) 
    {
      try
      {
        KeyValuePair pair = null;
        ConnStringParser parser = new ConnStringParser(connection.getProperty("SSOProperties"));
        while((pair=parser.next())!=null)
        {
          properties.setString(pair.key, pair.value);
        }
      }
      catch (Exception e)
      {
        throw new CoreException("CoreException",StringUtils.errorMessage(e),e);
      }
    }

    String authScheme = connection.getProperty("authscheme");
    // For OAuth or PKCE schemes the OAuth version is fixed at 2.0 before the helper configures the
    // rest from the connection; one specific app property value also turns on the callback flag.
    if (StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "PKCE"))
    {      
       properties.setString("OAuthVersion","2.0");
       if (StringUtils.equalsIgnoreCase(connection.getProperty("CDataApp"), "CloudHub")) 
       {
         properties.setString("UseCDataCallback", "True");
       }
        
      OAuthHelper.configure(connection, properties, null, null, OAuthHelper.DEFAULT);
    }

    // Runs last so header setup sees every property set above.
    RequestHeaderConfigurer.configure(properties, connection);
  }

  
}
