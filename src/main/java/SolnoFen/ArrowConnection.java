package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ArrowConnection implements DbConnection, ErrorPolicy, BatchHandler, SessionHandler {
   private Connection2 session;
   private DbConnection delegate;
   private ExecutionFactory executionFactory;
   private BatchExecutor batchExecutor;
   private Boolean autoCommit;

   public ArrowConnection(Connection connection, DbConnection delegate) {
      this.delegate = delegate;
      this.executionFactory = new ExecutionFactory();
      this.session = (Connection2)connection;
      this.executionFactory.setProperties(connection);
   }

   @Override
   public DbConnection getDelegate() throws Exception {
      return this.delegate;
   }

   @Override
   public int getIsolationLevel() throws Exception {
      return this.delegate.getIsolationLevel();
   }

   @Override
   public boolean getAutoCommit() throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (this.autoCommit == null) {
            this.autoCommit = StringUtils.parseBoolean(SqlUtil.getSessionParameter("autocommit", this.session), true);
         }

         return this.autoCommit;
      } else {
         return this.delegate.getAutoCommit();
      }
   }

   @Override
   public Catalog[] getCatalogs() throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         ResultSource cursor = null;

         try {
            List catalogs = new ArrayList();
            cursor = SqlUtil.executeQuery(this.showDatabasesSql(), this.session);

            while (cursor.isLastChunk()) {
               String catalogName = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               catalogs.add(new Catalog(catalogName, null));
            }

            return (Catalog[])catalogs.toArray(new Catalog[catalogs.size()]);
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getCatalogs();
      }
   }

   @Override
   public CatalogSchemaItem[] getSchemas(String catalog) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         ResultSource cursor = null;
         List schemas = new ArrayList();

         try {
            cursor = SqlUtil.executeQuery(this.showSchemasSql(catalog), this.session);

            while (cursor.isLastChunk()) {
               String catalogName = StringUtils.nullToEmpty((String)cursor.getValue(4, Types.VARCHAR), null);
               String schemaName = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               schemas.add(new CatalogSchemaItem(catalogName, schemaName, null));
            }

            return (CatalogSchemaItem[])schemas.toArray(new CatalogSchemaItem[schemas.size()]);
         } catch (SnowflakeSQLException e) {
            // error 2043 returns the rows read so far
            if (e.getErrorCode() == 2043) {
               return (CatalogSchemaItem[])schemas.toArray(new CatalogSchemaItem[schemas.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getSchemas(catalog);
      }
   }

   @Override
   public Column[] getTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         if (StringUtils.isEmpty(schema)) {
            schema = this.session.getProperty("schema");
         }

         ResultSource cursor = null;
         List tables = new ArrayList();
         boolean includeTableTypes = this.session.getBooleanProperty("includetabletypes", false);

         try {
            // [0] is set when only views are listed, [1] when only tables are listed
            boolean[] showFlags = new boolean[2];
            int catalogIndex;
            int schemaIndex;
            int nameIndex;
            int typeIndex;
            int commentIndex;
            String sql;
            if (includeTableTypes) {
               catalogIndex = 0;
               schemaIndex = 1;
               nameIndex = 2;
               typeIndex = 3;
               commentIndex = 4;
               sql = this.buildTablesSql(includeTableTypes, catalog, schema, tableName, tableTypes);
            } else {
               sql = this.buildTablesSql(includeTableTypes, catalog, schema, tableName, tableTypes, showFlags);
               catalogIndex = showFlags[0] ? 3 : 2;
               schemaIndex = showFlags[0] ? 4 : 3;
               nameIndex = 1;
               typeIndex = 4;
               commentIndex = showFlags[0] ? 6 : 5;
            }

            cursor = SqlUtil.executeQuery(sql, this.session);

            while (cursor.isLastChunk()) {
               String tableCatalog = StringUtils.nullToEmpty((String)cursor.getValue(catalogIndex, Types.VARCHAR), null);
               String tableSchema = StringUtils.nullToEmpty((String)cursor.getValue(schemaIndex, Types.VARCHAR), null);
               String name = StringUtils.nullToEmpty((String)cursor.getValue(nameIndex, Types.VARCHAR), null);
               if (!includeTableTypes && !StringUtils.isEmpty(tableName) && (name == null || !ComparisonPredicate.like(name, tableName))) {
                  continue;
               }

               String type;
               if (includeTableTypes) {
                  type = StringUtils.nullToEmpty((String)cursor.getValue(typeIndex, Types.VARCHAR), null);
               } else if (showFlags[0]) {
                  type = "VIEW";
               } else if (showFlags[1]) {
                  type = "TABLE";
               } else {
                  type = StringUtils.nullToEmpty((String)cursor.getValue(typeIndex, Types.VARCHAR), null);
               }

               String comment = StringUtils.nullToEmpty((String)cursor.getValue(commentIndex, Types.VARCHAR), null);
               if (!includeTableTypes) {
                  type = TableTypes.mapTableType(type);
               }

               tables.add(new Column(tableCatalog, tableSchema, name, type, null, comment, false, null));
            }

            return (Column[])tables.toArray(new Column[tables.size()]);
         } catch (SnowflakeSQLException e) {
            if (e.getErrorCode() == 2043) {
               return (Column[])tables.toArray(new Column[tables.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getTables(catalog, schema, tableName, tableTypes);
      }
   }

   @Override
   public ColumnDef[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         if (StringUtils.isEmpty(schema)) {
            schema = this.session.getProperty("schema");
         }

         boolean ignoreCase = this.session.getBooleanProperty("ignorecase", false);
         ResultSource cursor = null;
         List columns = new ArrayList();

         try {
            Hashtable primaryKeys = new Hashtable();
            cursor = SqlUtil.executeQuery(this.buildPrimaryKeysSql(catalog, schema, tableName, "PRIMARY", ignoreCase), this.session);

            while (cursor.isLastChunk()) {
               PrimaryKeyEntry entry = new PrimaryKeyEntry(StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(3, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(4, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(5, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(6, Types.VARCHAR), ""), StringUtils.nullToEmpty((String)cursor.getValue(7, Types.VARCHAR), ""));
               primaryKeys.put(this.joinKeyParts(entry.databaseName, entry.schemaName, entry.tableName, entry.columnName), entry);
            }

            int ordinal = 0;
            cursor.closeReader();
            cursor = SqlUtil.executeQuery(this.buildColumnsSql(catalog, schema, tableName, ignoreCase), this.session);

            while (cursor.isLastChunk()) {
               String columnCatalog = StringUtils.nullToEmpty((String)cursor.getValue(9, Types.VARCHAR), null);
               String columnSchema = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               String columnTable = StringUtils.nullToEmpty((String)cursor.getValue(0, Types.VARCHAR), null);
               String name = StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), null);
               if (!StringUtils.isEmpty(columnName) && (name == null || !ComparisonPredicate.like(name, columnName))) {
                  continue;
               }

               String dataType = (String)cursor.getValue(3, Types.VARCHAR);
               String autoIncrement = StringUtils.nullToEmpty((String)cursor.getValue(10, Types.VARCHAR), null);
               String defaultValue = StringUtils.nullToEmpty((String)cursor.getValue(5, Types.VARCHAR), null);
               String comment = StringUtils.nullToEmpty((String)cursor.getValue(8, Types.VARCHAR), null);
               boolean nullable = StringUtils.equalsIgnoreCase((String)cursor.getValue(4, Types.VARCHAR), "True");
               boolean isKey = false;
               String primaryKeyName = "";
               String key = this.joinKeyParts(columnCatalog, columnSchema, columnTable, name);
               if (primaryKeys.containsKey(key)) {
                  isKey = true;
                  primaryKeyName = ((PrimaryKeyEntry)primaryKeys.get(key)).constraintName;
               }

               TypeSpec typeSpec = TypeSpec.parse(dataType);
               int sqlType = SqlUtil.getJdbcType(typeSpec.typeName, typeSpec.precision, typeSpec.scale, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
               ColumnTypeInfo typeInfo = this.session.getTypeFactory().createColumnType(sqlType, sqlType != Types.VARCHAR && sqlType != Types.BINARY && sqlType != Types.VARBINARY ? -1 : typeSpec.length, sqlType != Types.DECIMAL ? -1 : typeSpec.precision, sqlType != Types.DECIMAL ? -1 : typeSpec.scale);
               List extra = new ArrayList();
               extra.add("sf_internaltype");
               extra.add(typeSpec.typeName);
               extra.add("sf_bindingtype");
               extra.add(SqlUtil.getSnowflakeTypeName(sqlType, typeSpec.typeName));
               extra.add("sf_autoincrement");
               extra.add(StringUtils.toBoolean(autoIncrement));
               if (typeSpec.precision != -1) {
                  extra.add("sf_numeric_precision");
                  extra.add(StringUtils.toStringValue(typeSpec.precision));
               }

               if (typeSpec.scale != -1) {
                  extra.add("sf_numeric_scale");
                  extra.add(StringUtils.toStringValue(typeSpec.scale));
               }

               if (isKey && !StringUtils.isEmpty(primaryKeyName)) {
                  extra.add("PrimaryKeyName");
                  extra.add(primaryKeyName);
               }

               boolean isAutoIncrement = !StringUtils.isEmpty(autoIncrement) || StringUtils.containsIgnoreCase(defaultValue, "nextval", true);
               columns.add(new ColumnDef(ordinal, columnCatalog, columnSchema, columnTable, name, sqlType, 0, typeInfo.precision, typeInfo.scale, typeInfo.size, isAutoIncrement, isAutoIncrement, false, nullable, isAutoIncrement, isKey, isAutoIncrement, comment, "", extra));
               ordinal++;
            }

            return (ColumnDef[])columns.toArray(new ColumnDef[columns.size()]);
         } catch (SnowflakeSQLException e) {
            if (e.getErrorCode() == 2043) {
               return (ColumnDef[])columns.toArray(new ColumnDef[columns.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getColumns(catalog, schema, tableName, columnName);
      }
   }

   @Override
   public RowIdentifier[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         if (StringUtils.isEmpty(schema)) {
            schema = this.session.getProperty("schema");
         }

         List keys = new ArrayList();
         boolean ignoreCase = this.session.getBooleanProperty("ignorecase", false);
         ResultSource cursor = null;

         try {
            cursor = SqlUtil.executeQuery(this.buildPrimaryKeysSql(catalog, schema, tableName, "PRIMARY", ignoreCase), this.session);

            while (cursor.isLastChunk()) {
               String keyCatalog = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               String keySchema = StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), null);
               String keyTable = StringUtils.nullToEmpty((String)cursor.getValue(3, Types.VARCHAR), null);
               String keyColumn = StringUtils.nullToEmpty((String)cursor.getValue(4, Types.VARCHAR), null);
               short keySequence = StringUtils.parseShort((String)cursor.getValue(5, Types.VARCHAR), (short)1);
               String constraintName = StringUtils.nullToEmpty((String)cursor.getValue(6, Types.VARCHAR), null);
               StringUtils.nullToEmpty((String)cursor.getValue(7, Types.VARCHAR), null);
               keys.add(new RowIdentifier(keySequence, constraintName, keyCatalog, keySchema, keyTable, keyColumn, null));
            }

            return (RowIdentifier[])keys.toArray(new RowIdentifier[keys.size()]);
         } catch (SnowflakeSQLException e) {
            if (e.getErrorCode() == 2043) {
               return (RowIdentifier[])keys.toArray(new RowIdentifier[keys.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getPrimaryKeys(catalog, schema, tableName);
      }
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableName, int direction) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         if (StringUtils.isEmpty(schema)) {
            schema = this.session.getProperty("schema");
         }

         boolean ignoreCase = this.session.getBooleanProperty("ignorecase", false);
         ResultSource cursor = null;
         List keys = new ArrayList();

         try {
            cursor = SqlUtil.executeQuery(this.buildPrimaryKeysSql(catalog, schema, tableName, direction == 1 ? "IMPORTED" : "EXPORTED", ignoreCase), this.session);

            while (cursor.isLastChunk()) {
               String pkCatalog = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               String pkSchema = StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), null);
               String pkTable = StringUtils.nullToEmpty((String)cursor.getValue(3, Types.VARCHAR), null);
               String pkColumn = StringUtils.nullToEmpty((String)cursor.getValue(4, Types.VARCHAR), null);
               String fkCatalog = StringUtils.nullToEmpty((String)cursor.getValue(5, Types.VARCHAR), null);
               String fkSchema = StringUtils.nullToEmpty((String)cursor.getValue(6, Types.VARCHAR), null);
               String fkTable = StringUtils.nullToEmpty((String)cursor.getValue(7, Types.VARCHAR), null);
               String fkColumn = StringUtils.nullToEmpty((String)cursor.getValue(8, Types.VARCHAR), null);
               short keySequence = (Short)cursor.getValue(9, Types.SMALLINT);
               String fkName = StringUtils.nullToEmpty((String)cursor.getValue(12, Types.VARCHAR), null);
               String pkName = StringUtils.nullToEmpty((String)cursor.getValue(13, Types.VARCHAR), null);
               String deferrability = StringUtils.nullToEmpty((String)cursor.getValue(14, Types.VARCHAR), null);
               StringUtils.nullToEmpty((String)cursor.getValue(15, Types.VARCHAR), null);
               keys.add(new ForeignKeyInfo(keySequence, pkCatalog, pkSchema, pkTable, pkColumn, fkCatalog, fkSchema, fkTable, fkColumn, pkName, fkName, this.parseDeferrability(deferrability), null));
            }

            return (ForeignKeyInfo[])keys.toArray(new ForeignKeyInfo[keys.size()]);
         } catch (SnowflakeSQLException e) {
            if (e.getErrorCode() == 2043) {
               return (ForeignKeyInfo[])keys.toArray(new ForeignKeyInfo[keys.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getForeignKeys(catalog, schema, tableName, direction);
      }
   }

   @Override
   public Procedure[] getProcedureColumns(String catalog, String schema, String name) throws Exception {
      return RequestHeaderConfigurer.getProcedureColumns(this.session, catalog, schema, name);
   }

   @Override
   public ColumnDescriptor[] getProcedures(String catalog, String schema, String procedureName) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         if (StringUtils.isEmpty(catalog)) {
            catalog = this.session.getProperty("database");
         }

         ResultSource cursor = null;
         List procedures = new ArrayList();

         try {
            cursor = SqlUtil.executeQuery(this.showProceduresSql(catalog, schema, procedureName, this.session.getBooleanProperty("EnableBuiltInProcedure", true)), this.session);

            while (cursor.isLastChunk()) {
               String procCatalog = StringUtils.nullToEmpty((String)cursor.getValue(10, Types.VARCHAR), null);
               String procSchema = StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), null);
               String procName = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
               String description = StringUtils.nullToEmpty((String)cursor.getValue(9, Types.VARCHAR), null);
               if (!StringUtils.isEmpty(procedureName) && !StringUtils.equalsIgnoreCase(procedureName, procName)) {
                  continue;
               }

               procedures.add(new ColumnDescriptor(procCatalog, procSchema, procName, null, description, null));
            }

            return (ColumnDescriptor[])procedures.toArray(new ColumnDescriptor[procedures.size()]);
         } catch (SnowflakeSQLException e) {
            if (e.getErrorCode() == 2043) {
               return (ColumnDescriptor[])procedures.toArray(new ColumnDescriptor[procedures.size()]);
            }

            throw e;
         } finally {
            if (cursor != null) {
               cursor.closeReader();
            }
         }
      } else {
         return this.delegate.getProcedures(catalog, schema, procedureName);
      }
   }

   @Override
   public Procedure[] getFunctionColumns(String catalog, String schema, String procedureName) throws Exception {
      if (!StringUtils.equalsIgnoreCase(procedureName, "GetSSOAuthorizationURL") && !StringUtils.equalsIgnoreCase(procedureName, "GetOAuthAccessToken") && !StringUtils.equalsIgnoreCase(procedureName, "GetOAuthAuthorizationURL") && !StringUtils.equalsIgnoreCase(procedureName, "RefreshOAuthAccessToken")) {
         if (this.session.getBooleanProperty("enablearrow", true)) {
            if (StringUtils.isEmpty(catalog)) {
               catalog = this.session.getProperty("database");
            }

            if (StringUtils.isEmpty(schema)) {
               schema = this.session.getProperty("schema");
            }

            ResultSource cursor = null;
            List parameters = new ArrayList();

            try {
               cursor = SqlUtil.executeQuery(this.showProceduresSql(catalog, schema, procedureName, this.session.getBooleanProperty("EnableBuiltInProcedure", true)), this.session);

               while (cursor.isLastChunk()) {
                  String procCatalog = StringUtils.nullToEmpty((String)cursor.getValue(10, Types.VARCHAR), null);
                  String procSchema = StringUtils.nullToEmpty((String)cursor.getValue(2, Types.VARCHAR), null);
                  String procName = StringUtils.nullToEmpty((String)cursor.getValue(1, Types.VARCHAR), null);
                  String arguments = StringUtils.nullToEmpty((String)cursor.getValue(8, Types.VARCHAR), null);
                  String description = StringUtils.nullToEmpty((String)cursor.getValue(9, Types.VARCHAR), null);
                  boolean isBuiltIn = StringUtils.parseBoolean((String)cursor.getValue(3, Types.VARCHAR), false);
                  if (!StringUtils.isEmpty(catalog) && !StringUtils.isEmpty(procCatalog) && !procCatalog.equals(catalog) || !StringUtils.isEmpty(schema) && !StringUtils.isEmpty(procSchema) && !procSchema.equals(schema) || !StringUtils.isEmpty(procedureName) && !procName.equals(procedureName)) {
                     continue;
                  }

                  if (isBuiltIn) {
                     continue;
                  }

                  String signature = arguments.substring(arguments.indexOf(40) + 1, arguments.indexOf(")"));
                  ResultSource describeCursor = SqlUtil.executeQuery(this.describeProcedureSql(procCatalog, procSchema, procName, signature), this.session);
                  int found = 0;
                  String returnType = null;

                  try {
                     while (describeCursor.isLastChunk()) {
                        String property = (String)describeCursor.getValue(0, Types.VARCHAR);
                        String value = (String)describeCursor.getValue(1, Types.VARCHAR);
                        if (StringUtils.equalsIgnoreCase(property, "signature")) {
                           ++found;
                           signature = value;
                        } else if (StringUtils.equalsIgnoreCase(property, "returns")) {
                           found += 2;
                           returnType = value;
                        }

                        if (found == 2) {
                           break;
                        }
                     }
                  } finally {
                     describeCursor.closeReader();
                  }

                  if (!StringUtils.isEmpty(returnType)) {
                     TypeFactory typeFactory = this.session.getTypeFactory();
                     if (!StringUtils.startsWithIgnoreCase(returnType, "TABLE", true)) {
                        // scalar return value, e.g. NUMBER(38,0)
                        int closeIndex = -1;
                        int openIndex = -1;
                        if (returnType.indexOf("(") > 0) {
                           openIndex = returnType.indexOf("(");
                        }

                        if (returnType.indexOf(")") > 0) {
                           closeIndex = returnType.indexOf(")");
                        }

                        int scale = -1;
                        int precision = -1;
                        if (openIndex > 0 && closeIndex > 0) {
                           String[] sizeParts = StringUtils.split(returnType.substring(openIndex + 1, closeIndex), true, ",");
                           precision = StringUtils.parseInt(sizeParts[0], -1);
                           if (sizeParts.length == 2) {
                              scale = StringUtils.parseInt(sizeParts[1], -1);
                           }

                           returnType = returnType.substring(0, openIndex);
                        }

                        String[] typeWords = StringUtils.split(returnType, true, " ");
                        if (typeWords.length > 1) {
                           returnType = typeWords[0];
                        }

                        int sqlType = SqlUtil.getJdbcType(returnType, precision, scale, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
                        ColumnTypeInfo typeInfo = typeFactory.createColumnType(sqlType, sqlType == Types.VARCHAR ? precision : -1, precision, scale);
                        String parameterId = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{procCatalog, procSchema, procName, procName});
                        List extra = new ArrayList();
                        extra.add("sf_bindingtype");
                        extra.add(SqlUtil.getSnowflakeTypeName(sqlType, returnType));
                        parameters.add(new Procedure(0, parameterId, procCatalog, procSchema, procName, procName, 6, sqlType, typeInfo.precision, typeInfo.scale, typeInfo.size, true, true, returnType, description, extra));
                     } else {
                        // table result, e.g. TABLE (ID NUMBER, NAME VARCHAR)
                        int closeIndex = -1;
                        int openIndex = -1;
                        if (returnType.indexOf("(") >= 0) {
                           openIndex = returnType.indexOf("(");
                        }

                        if (returnType.indexOf(")") > 0) {
                           closeIndex = returnType.indexOf(")");
                        }

                        if (openIndex >= 0 && closeIndex > 0) {
                           returnType = returnType.substring(openIndex + 1, closeIndex);
                        }

                        String[] resultColumns = StringUtils.split(returnType, true, ",");

                        for (int i = 0; i < resultColumns.length; ++i) {
                           String[] parts = StringUtils.split(resultColumns[i], true, " ");
                           if (parts.length == 2) {
                              String resultName = parts[0];
                              String resultType = parts[1];
                              int sqlType = SqlUtil.getJdbcType(resultType, 0, 0, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
                              ColumnTypeInfo typeInfo = typeFactory.createColumnType(sqlType, sqlType == Types.VARCHAR ? 16777216 : -1, -1, -1);
                              String parameterId = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{procCatalog, procSchema, procName, resultName});
                              List extra = new ArrayList();
                              extra.add("sf_bindingtype");
                              extra.add(SqlUtil.getSnowflakeTypeName(sqlType, resultType));
                              parameters.add(new Procedure(0, parameterId, procCatalog, procSchema, procName, resultName, 6, sqlType, typeInfo.precision, typeInfo.scale, typeInfo.size, true, true, resultType, description, extra));
                           }
                        }
                     }

                     // input parameters from the signature, e.g. (A NUMBER, B VARCHAR)
                     int closeIndex = -1;
                     int openIndex = -1;
                     if (signature.indexOf("(") >= 0) {
                        openIndex = signature.indexOf("(");
                     }

                     if (signature.indexOf(")") > 0) {
                        closeIndex = signature.indexOf(")");
                     }

                     if (openIndex >= 0 && closeIndex > 0) {
                        signature = signature.substring(openIndex + 1, closeIndex);
                     }

                     String[] parameterDefs = StringUtils.split(signature, true, ",");

                     for (int i = 0; i < parameterDefs.length; ++i) {
                        String[] parts = StringUtils.split(parameterDefs[i], true, " ");
                        if (parts.length == 2) {
                           String parameterName = parts[0];
                           String parameterType = parts[1];
                           int sqlType = SqlUtil.getJdbcType(parameterType, 0, 0, this.session.getBooleanProperty("_persist_jdbc_treat_decimal_as_int", false));
                           ColumnTypeInfo typeInfo = typeFactory.createColumnType(sqlType, sqlType == Types.VARCHAR ? 16777216 : -1, -1, -1);
                           String parameterId = StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[]{procCatalog, procSchema, procName, parameterName});
                           List extra = new ArrayList();
                           extra.add("sf_bindingtype");
                           extra.add(SqlUtil.getSnowflakeTypeName(sqlType, parameterType));
                           parameters.add(new Procedure(0, parameterId, procCatalog, procSchema, procName, parameterName, 1, sqlType, typeInfo.precision, typeInfo.scale, typeInfo.size, true, true, parameterType, description, extra));
                        }
                     }
                  }
               }

               return (Procedure[])parameters.toArray(new Procedure[parameters.size()]);
            } catch (SnowflakeSQLException e) {
               if (e.getErrorCode() == 2043) {
                  return (Procedure[])parameters.toArray(new Procedure[parameters.size()]);
               }

               throw e;
            } finally {
               if (cursor != null) {
                  cursor.closeReader();
               }
            }
         } else {
            return this.delegate.getFunctionColumns(catalog, schema, procedureName);
         }
      } else {
         return this.delegate.getFunctionColumns(catalog, schema, procedureName);
      }
   }

   @Override
   public StatementHandle createStatement(QueryRequest request) throws Exception {
      StatementHandle nativeHandle = this.tryNativeQuery(request);
      if (nativeHandle != null) {
         return nativeHandle;
      }

      if (request.getStatement().getQuery() instanceof QuotedNameExpression) {
         return new GetCommandRunner(this.session, request);
      }

      return new StatementExecutor(this.session, request);
   }

   @Override
   public QueryResult getResultSet(StatementHandle handle) throws Exception {
      return this.session.getBooleanProperty("enablearrow", true) && handle instanceof StatementExecutor ? ((StatementExecutor)handle).executeQuery() : this.delegate.getResultSet(handle);
   }

   @Override
   public ResultSource execute(StatementHandle handle, ColumnValueList binds, int option) throws Exception {
      String procedureName = null;
      Statement statement = handle.getRequest().getStatement();
      StatementType type = statement.getType();
      if (type == StatementType.CALL && statement.getCallTarget() != null) {
         procedureName = statement.getCallTarget().getName();
      } else if (type == StatementType.EXEC && statement.getExecTarget() != null) {
         procedureName = statement.getExecTarget().getName();
      } else if (type == StatementType.SP) {
         TokenParser parser = new TokenParser(statement.getSql());
         procedureName = SqlParser.parse(parser).getName();
      }

      if (!StringUtils.equalsIgnoreCase(procedureName, "GetSSOAuthorizationURL") && !StringUtils.equalsIgnoreCase(procedureName, "GetOAuthAccessToken") && !StringUtils.equalsIgnoreCase(procedureName, "GetOAuthAuthorizationURL") && !StringUtils.equalsIgnoreCase(procedureName, "RefreshOAuthAccessToken")) {
         if (this.session.getBooleanProperty("enablearrow", true)) {
            return handle instanceof StatementExecutor ? ((StatementExecutor)handle).execute(binds, option) : (new StatementExecutor(this.session, handle.getRequest())).execute(binds, option);
         } else {
            return this.delegate.execute(handle, binds, option);
         }
      } else {
         return this.delegate.execute(handle, binds, option);
      }
   }

   @Override
   public void testConnection() throws Exception {
      this.delegate.testConnection();
      StatementExecutor statement = null;
      ResultSource cursor = null;

      try {
         Statement versionQuery = Statement.fromSql("select CURRENT_VERSION();");
         QueryRequest request = new QueryRequest(versionQuery, 1);
         statement = new StatementExecutor(this.session, request);
         cursor = statement.execute((ColumnValueList)null, 0);
         if (!cursor.isLastChunk()) {
            throw new Exception("Check version failed.");
         }
      } catch (Exception e) {
         throw new Exception("Test connection failed, error: " + StringUtils.toDisplayString(e));
      } finally {
         if (cursor != null) {
            cursor.closeReader();
         }

         if (statement != null) {
            statement.releaseResources();
         }
      }
   }

   @Override
   public void initializeSession() throws Exception {
      this.delegate.initializeSession();
      String authScheme = this.session.getProperty("authscheme");
      if (!StringUtils.equalsIgnoreCase(authScheme, "OAuth") && !StringUtils.equalsIgnoreCase(authScheme, "PKCE") || !StringUtils.equalsIgnoreCase(this.session.getProperty("initiateoauth"), "OFF")) {
         StringBuilder builder = new StringBuilder();
         if (!StringUtils.isEmpty(this.session.getProperty("warehouse"))) {
            String warehouse = this.session.getProperty("warehouse");
            builder.append("USE WAREHOUSE ").append(SqlUtil.quoteIdentifier(warehouse));
            SqlUtil.executeQuery(builder.toString(), this.session).closeReader();
            builder.setLength(0);
            if (!StringUtils.isEmpty(this.session.getProperty("database"))) {
               String database = this.session.getProperty("database");
               builder.append("USE DATABASE ").append(SqlUtil.quoteIdentifier(database));
               SqlUtil.executeQuery(builder.toString(), this.session).closeReader();
               builder.setLength(0);
               if (!StringUtils.isEmpty(this.session.getProperty("schema"))) {
                  String schema = this.session.getProperty("schema");
                  builder.append("USE SCHEMA ").append(SqlUtil.quoteIdentifier(schema));
                  SqlUtil.executeQuery(builder.toString(), this.session).closeReader();
               }
            }
         }
      }
   }

   @Override
   public void close() throws Exception {
      this.delegate.close();
   }

   @Override
   public void release() throws Exception {
   }

   @Override
   public void setAutoCommit(boolean enabled) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true) && enabled != this.getAutoCommit()) {
         SqlUtil.executeQuery(SqlUtil.buildAlterSession("autocommit", enabled ? "True" : "False"), this.session).closeReader();
         this.autoCommit = enabled;
      }
   }

   @Override
   public void beginTransaction() throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         SqlUtil.executeQuery("begin transaction", this.session).closeReader();
      }

      this.delegate.beginTransaction();
   }

   @Override
   public void commit() throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         SqlUtil.executeQuery("commit", this.session).closeReader();
      }

      this.delegate.commit();
   }

   @Override
   public void rollback() throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true)) {
         SqlUtil.executeQuery("rollback", this.session).closeReader();
      }

      this.delegate.rollback();
   }

   @Override
   public void setHoldability(int holdability) throws Exception {
   }

   @Override
   public void closeStatement(StatementHandle handle) throws Exception {
      if (this.session.getBooleanProperty("enablearrow", true) && handle instanceof StatementExecutor) {
         try {
            ((StatementExecutor)handle).releaseResources();
         } catch (Exception e) {
            // an abort refused for an expired session token is sent again on the renewed session
            if (!this.isRetryable(e)) {
               throw e;
            }

            ((StatementExecutor)handle).releaseResources();
         }
      }

      this.delegate.closeStatement(handle);
   }

   @Override
   public void execute(Statement statement) throws Exception {
      // one more attempt each time the session could be renewed
      int attempts = 1;
      do {
         try {
            try {
               if (this.batchExecutor == null) {
                  this.batchExecutor = new BatchExecutor(this.session);
               }

               this.batchExecutor.execute(statement);
               attempts--;
               return;
            } catch (CoreException e) {
               if (!StringUtils.isCausedBy(e, InterruptedQueryException.class)) {
                  throw e;
               }

               if (this.isRetryable(e)) {
                  attempts++;
               } else {
                  throw e;
               }
            }
         } catch (Throwable t) {
            attempts--;
            throw t;
         }
      } while (--attempts > 0);
   }

   @Override
   public void execute(Statement statement, ColumnValueList binds) throws Exception {
      int attempts = 1;
      do {
         try {
            try {
               if (this.batchExecutor == null) {
                  this.batchExecutor = new BatchExecutor(this.session);
               }

               this.batchExecutor.execute(statement, binds);
               attempts--;
               return;
            } catch (CoreException e) {
               if (!StringUtils.isCausedBy(e, InterruptedQueryException.class)) {
                  throw e;
               }

               if (this.isRetryable(e)) {
                  attempts++;
               } else {
                  throw e;
               }
            }
         } catch (Throwable t) {
            attempts--;
            throw t;
         }
      } while (--attempts > 0);
   }

   @Override
   public void clearBatch() throws Exception {
      if (this.batchExecutor != null) {
         this.batchExecutor.release();
         this.batchExecutor = null;
      }
   }

   @Override
   public int[] getBatchResults() throws Exception {
      int attempts = 1;
      int[] results = new int[0];
      do {
         try {
            try {
               if (this.batchExecutor != null) {
                  results = this.batchExecutor.getBatchResults();
                  attempts--;
                  return results;
               }
            } catch (CoreException e) {
               if (StringUtils.isCausedBy(e, InterruptedQueryException.class)) {
                  if (this.isRetryable(e)) {
                     attempts++;
                  } else {
                     throw e;
                  }

                  continue;
               }

               throw e;
            }
         } catch (Throwable t) {
            attempts--;
            throw t;
         }

         int[] current = results;
         attempts--;
         return current;
      } while (--attempts > 0);

      return results;
   }

   @Override
   public int getUpdateCount(int index) {
      return this.batchExecutor == null ? 0 : this.batchExecutor.getUpdateCount(index);
   }

   @Override
   public Exception getBatchError(int index) {
      return this.batchExecutor == null ? null : this.batchExecutor.getBatchError(index);
   }

   @Override
   public int getBatchSize() {
      return this.batchExecutor == null ? 0 : this.batchExecutor.getBatchSize();
   }

   @Override
   public TransactionPlan createPlan(QueryRequest request) throws Exception {
      return this.executionFactory.createPlan(request);
   }

   @Override
   public TransactionPlan createBatchPlan(QueryRequest request) throws Exception {
      return this.executionFactory.createBatchPlan(request);
   }

   @Override
   public Connection getProperties() {
      return this.session;
   }

   @Override
   public void setProperties(Connection connection) {
      this.executionFactory.setProperties(connection);
   }

   @Override
   public boolean isRetryable(Exception e) {
      boolean retryable = false;
      if (StringUtils.isCausedBy(e, InterruptedQueryException.class)) {
         try {
            // drop the session token and open a new session
            String sessionToken = this.session.getProperty("_persist_sessiontoken");
            this.session.setProperty("_persist_previous_sessiontoken", sessionToken);
            this.session.setProperty("_persist_sessiontoken", "");
            this.initializeSession();
            retryable = true;
         } catch (Exception ignored) {
         }
      }

      return retryable;
   }

   @Override
   public void handleError(Exception e) {
   }

   private String showDatabasesSql() throws Exception {
      return "SHOW DATABASES IN ACCOUNT";
   }

   private String showSchemasSql(String catalog) throws Exception {
      StringBuilder builder = new StringBuilder();
      builder.append("SHOW SCHEMAS ");
      if (!StringUtils.isEmpty(catalog)) {
         builder.append("IN ").append(SqlUtil.quoteIdentifier(catalog));
      }

      return builder.toString();
   }

   private String buildTablesSql(boolean includeTableTypes, String catalog, String schema, String tableName, String[] tableTypes, boolean[] showFlags) throws Exception {
      StringBuilder builder = new StringBuilder();
      builder.append("SHOW ");
      boolean viewsOnly = false;
      boolean tablesOnly = false;
      if (!includeTableTypes && tableTypes != null && tableTypes.length == 1) {
         if (StringUtils.equalsIgnoreCase(tableTypes[0], "TABLE")) {
            tablesOnly = true;
         } else if (StringUtils.equalsIgnoreCase(tableTypes[0], "VIEW")) {
            viewsOnly = true;
         }

         showFlags[0] = viewsOnly;
         showFlags[1] = tablesOnly;
         if (tablesOnly) {
            builder.append("TABLES ");
         }

         if (viewsOnly) {
            builder.append("VIEWS ");
         }

         if (!tablesOnly && !viewsOnly) {
            builder.append("OBJECTS ");
         }
      } else {
         showFlags[0] = false;
         showFlags[1] = false;
         builder.append("OBJECTS ");
      }

      if (StringUtils.isEmpty(catalog)) {
         builder.append("IN ACCOUNT");
      } else if (StringUtils.isEmpty(schema)) {
         builder.append("IN DATABASE ").append(SqlUtil.quoteIdentifier(catalog));
      } else {
         builder.append("IN SCHEMA ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema));
      }

      return builder.toString();
   }

   private String buildTablesSql(boolean includeTableTypes, String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
      JoinNode query = new JoinNode(new SnowflakeDialect());
      query.setFrom(new FromSource(catalog, "INFORMATION_SCHEMA", "TABLES"));
      ExpressionList selected = new ExpressionList();
      selected.add(new ColumnReference("TABLE_CATALOG"));
      selected.add(new ColumnReference("TABLE_SCHEMA"));
      selected.add(new ColumnReference("TABLE_NAME"));
      selected.add(new ColumnReference("TABLE_TYPE"));
      selected.add(new ColumnReference("COMMENT"));
      query.setColumns(selected);
      List conditions = new ArrayList();
      if (!StringUtils.isEmpty(catalog)) {
         conditions.add(Conditions.compare("TABLE_CATALOG", ComparisonOperator.EQUAL, catalog));
      }

      if (!StringUtils.isEmpty(schema)) {
         conditions.add(Conditions.compare("TABLE_SCHEMA", ComparisonOperator.EQUAL, schema));
      }

      if (!StringUtils.isEmpty(tableName)) {
         conditions.add(Conditions.compare("TABLE_NAME", ComparisonOperator.EQUAL, tableName));
      }

      List typeConditions = new ArrayList();
      if (tableTypes != null) {
         if (!includeTableTypes) {
            // expand generic TABLE / VIEW requests into the server's table types
            List mappedTypes = new ArrayList();

            for (int i = 0; i < tableTypes.length; ++i) {
               if (!StringUtils.equalsIgnoreCase(tableTypes[i], "TABLE") && !StringUtils.equalsIgnoreCase(tableTypes[i], "BASE TABLE")) {
                  if (StringUtils.equalsIgnoreCase(tableTypes[i], "VIEW")) {
                     for (int j = 0; j < TableTypes.VIEW_TYPES.length; ++j) {
                        mappedTypes.add(TableTypes.VIEW_TYPES[j]);
                     }
                  }
               } else {
                  for (int j = 0; j < TableTypes.TABLE_TYPES.length; ++j) {
                     mappedTypes.add(TableTypes.TABLE_TYPES[j]);
                  }
               }
            }

            tableTypes = (String[])mappedTypes.toArray(new String[mappedTypes.size()]);
         }

         for (int i = 0; i < tableTypes.length; ++i) {
            typeConditions.add(Conditions.compare("TABLE_TYPE", ComparisonOperator.EQUAL, tableTypes[i]));
         }
      }

      if (typeConditions.size() > 0) {
         conditions.add(Conditions.combine(typeConditions, LogicalOperator.Or));
      }

      query.setWhere(Conditions.combine(conditions, LogicalOperator.And));
      SqlRenderer renderer = new SqlRenderer();
      return renderer.render(query);
   }

   private String buildPrimaryKeysSql(String catalog, String schema, String tableName, String keyKind, boolean ignoreCase) throws Exception {
      if (ignoreCase) {
         catalog = StringUtils.isEmpty(catalog) ? catalog : catalog.toUpperCase();
         schema = StringUtils.isEmpty(schema) ? schema : schema.toUpperCase();
         tableName = StringUtils.isEmpty(tableName) ? tableName : tableName.toUpperCase();
      }

      StringBuilder builder = new StringBuilder();
      builder.append("SHOW ").append(keyKind).append(" KEYS ").append("IN ");
      if (!StringUtils.isEmpty(catalog)) {
         if (!StringUtils.isEmpty(schema)) {
            if (!StringUtils.isEmpty(tableName)) {
               builder.append("TABLE ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema)).append(".").append(SqlUtil.quoteIdentifier(tableName)).append("");
            } else {
               builder.append("SCHEMA ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema));
            }
         } else {
            builder.append("DATABASE ").append(SqlUtil.quoteIdentifier(catalog));
         }
      } else if (!StringUtils.isEmpty(schema)) {
         if (!StringUtils.isEmpty(tableName)) {
            builder.append("TABLE ").append(SqlUtil.quoteIdentifier(schema)).append(".").append(SqlUtil.quoteIdentifier(tableName));
         } else {
            builder.append("SCHEMA ").append(SqlUtil.quoteIdentifier(schema));
         }
      } else if (!StringUtils.isEmpty(tableName)) {
         builder.append("TABLE ").append(SqlUtil.quoteIdentifier(tableName));
      } else {
         builder.append("ACCOUNT");
      }

      return builder.toString();
   }

   private String buildColumnsSql(String catalog, String schema, String tableName, boolean ignoreCase) throws Exception {
      if (ignoreCase) {
         catalog = StringUtils.isEmpty(catalog) ? catalog : catalog.toUpperCase();
         schema = StringUtils.isEmpty(schema) ? schema : schema.toUpperCase();
         tableName = StringUtils.isEmpty(tableName) ? tableName : tableName.toUpperCase();
      }

      StringBuilder builder = new StringBuilder();
      builder.append("SHOW COLUMNS ");
      if (StringUtils.isEmpty(catalog)) {
         builder.append("IN ACCOUNT");
      } else if (StringUtils.isEmpty(schema)) {
         builder.append("IN DATABASE ").append(SqlUtil.quoteIdentifier(catalog));
      } else if (StringUtils.isEmpty(tableName)) {
         builder.append("IN SCHEMA ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema));
      } else {
         builder.append("IN TABLE ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema)).append(".").append(SqlUtil.quoteIdentifier(tableName));
      }

      return builder.toString();
   }

   private String showProceduresSql(String catalog, String schema, String procedureName, boolean includeBuiltIn) throws Exception {
      StringBuilder builder = new StringBuilder();
      builder.append("SHOW ");
      if (includeBuiltIn) {
         builder.append("PROCEDURES ");
      } else {
         builder.append("USER PROCEDURES ");
      }

      if (StringUtils.isEmpty(catalog)) {
         builder.append("IN ACCOUNT");
      } else if (StringUtils.isEmpty(schema)) {
         builder.append("IN DATABASE ").append(SqlUtil.quoteIdentifier(catalog));
      } else {
         builder.append("IN SCHEMA ").append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema));
      }

      return builder.toString();
   }

   private String describeProcedureSql(String catalog, String schema, String procedureName, String argumentTypes) throws Exception {
      StringBuilder builder = new StringBuilder();
      builder.append("DESC PROCEDURE ");
      if (StringUtils.isEmpty(catalog)) {
         if (!StringUtils.isEmpty(schema)) {
            builder.append(SqlUtil.quoteIdentifier(schema)).append(".");
         }
      } else if (!StringUtils.isEmpty(schema)) {
         builder.append(SqlUtil.quoteIdentifier(catalog)).append(".").append(SqlUtil.quoteIdentifier(schema)).append(".");
      }

      builder.append(SqlUtil.quoteIdentifier(procedureName)).append("(").append(argumentTypes).append(")");
      return builder.toString();
   }

   private int parseDeferrability(String deferrability) {
      if (deferrability != null && !StringUtils.equalsIgnoreCase(deferrability, "NOT DEFERRABLE")) {
         if (StringUtils.equalsIgnoreCase(deferrability, "INITIALLY DEFERRED")) {
            return 5;
         }

         if (StringUtils.equalsIgnoreCase(deferrability, "INITIALLY IMMEDIATE")) {
            return 6;
         }

         return 7;
      }

      return 7;
   }

   private String joinKeyParts(String catalog, String schema, String tableName, String columnName) {
      StringBuilder builder = new StringBuilder();
      if (!StringUtils.isEmpty(catalog)) {
         builder.append(catalog);
      }

      builder.append("\u0000");
      if (!StringUtils.isEmpty(schema)) {
         builder.append(schema);
      }

      builder.append("\u0000");
      if (!StringUtils.isEmpty(tableName)) {
         builder.append(tableName);
      }

      builder.append("\u0000");
      if (!StringUtils.isEmpty(columnName)) {
         builder.append(columnName);
      }

      builder.append("\u0000");
      return builder.toString();
   }

   // handles SELECT * FROM NativeQuery('...') by running the given text directly
   private StatementHandle tryNativeQuery(QueryRequest request) throws Exception {
      BaseExpression query = request.getStatement().getQuery();
      StatementType type = request.getStatement().getType();
      if (query != null && type == StatementType.SELECT) {
         ExpressionList selected = query.getColumns();
         if (selected.size() != 1) {
            return null;
         }

         if (!(selected.get(0) instanceof AllColumnsExpression)) {
            return null;
         }

         FromSource source = query.getTable();
         if (!source.isTableFunction()) {
            return null;
         }

         if (!StringUtils.equalsIgnoreCase(source.getName(), "NativeQuery")) {
            return null;
         }

         if (query instanceof QueryBlock) {
            QueryBlock block = (QueryBlock)query;
            if (block.getWhere() != null || block.getGroupBy() != null && block.getGroupBy().size() != 0 || block.getOrderBy() != null && block.getOrderBy().size() != 0 || block.getLimit() != null && block.getLimit().size() != 0) {
               throw ErrorFactory.create("NativeQuery", "The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.", new Object[0]);
            }
         }

         String nativeSql = ((ColumnExpression)source.getArguments().getList().get(0)).getStringValue();
         Statement nativeStatement;
         try {
            nativeStatement = Statement.fromSql(nativeSql);
         } catch (CoreException e) {
            // Text the parser cannot read still goes to the service as written.
            nativeStatement = new Statement(nativeSql, null);
         }
         QueryRequest nativeRequest = new QueryRequest(nativeStatement, request.getBinds(), request.getMode(), request.getTimeout());
         NativeQueryStatement handle = new NativeQueryStatement(this.session, nativeRequest);
         handle.setFlag(true);
         return handle;
      }

      return null;
   }
}
