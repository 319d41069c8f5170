/*
 * Runs one prepared statement. prepareBindNames turns the request's statement into sqlText plus an
 * optional array of bind names; the result depends on passthrough or native mode and on the
 * statement type. executeQuery performs a describe-only run to obtain column and bind metadata and
 * records stageName. execute rebuilds the SQL, picks a bind builder by mode and type, and sends
 * the binds as a flat list of position strings, each followed by ["type", T, "value", V]. It
 * records queryId from the result, and releaseResources uses queryId to abort. All four public
 * entry points share the sqlText, stageName and queryId fields.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A StatementExecutor object is used to represent a prepared statement.
 */
class StatementExecutor
    extends BaseStatement
{
//#region Private Fields (5)

    protected Connection2 connection;
    /**
     * Label of the result from the last execute call. releaseResources passes it when aborting,
     * and it stays null until execute has returned a result.
     */
    private String queryId;
    /**
     * Query id of the describe-only run in executeQuery. execute passes it as the last argument of
     * its query calls, and once it is set, execute asks prepareBindNames for describe-mode SQL.
     */
    private String stageName;
    /**
     * SQL captured at construction. It is reused as sqlText only for an UNKNOWN statement whose
     * parsed expression is a QuotedNameExpression.
     */
    private String initialSql;

    /**
     * Overwritten by every prepareBindNames call, so execute, getSqlText and releaseResources each
     * read whatever the most recent call built.
     */
    protected String sqlText;

//#endregion Private Fields

//#region Constructors (1)

    public StatementExecutor(Connection2 conn, QueryRequest request)
    {
        super(conn, request);
        this.connection = conn;
        initialSql = request.getStatement().getSql();
    }

//#endregion Constructors

//#region Public Methods (3)

    public QueryResult executeQuery()
        throws Exception
    {
        // An empty value list means no BindExpander pass and no value reconciliation in
        // passthrough mode. With describeOnly true, a merge insert keeps parameter expressions
        // instead of formatted values.
        prepareBindNames(true, new ColumnValueList());

        boolean describeOnly = true;
        ResultSource source = SqlUtil.executeSyncQuery(
            sqlText,
            connection,
            null,
            null,
            null,
            describeOnly,
            null);

        // Any other kind of result yields null and leaves stageName unchanged.
        if (source instanceof BaseResultSet) {
            BaseResultSet chunk = (BaseResultSet)source;
            stageName = chunk.getQueryId();
            return new QueryResult(
                MetaFactory.create(chunk.getColumns()),
                chunk.getBindMetaData());
        } else {
            return null;
        }
    }

    public ResultSource execute(ColumnValueList valueList, int batchId)
        throws Exception
    {
        // describeOnly is true whenever an earlier executeQuery has set stageName, which affects
        // how buildMergeStatement fills parameter columns.
        String[] bindNames = prepareBindNames(StringUtils.isNullOrEmpty(stageName) == false, valueList);

        BaseExpression expr = getRequest().getStatement().getExpression();
        StatementType statementType = getRequest().getStatement().getType();
        // Stays null on the UNKNOWN path and when there are no names or no values, unless the
        // statement is a stored procedure.
        ArrayList binds = null;

        // An UNKNOWN statement runs only in passthrough or native mode, where sqlText is sent as
        // is with no binds; in any other mode it throws.
        if (statementType == StatementType.UNKNOWN)
        {
            if (connection.isQueryPassthrough() || isNativeQuery())
            {
                BaseResultSet chunk = (BaseResultSet)SqlUtil.executeQuery(
                    sqlText,
                    connection,
                    binds,
                    null,
                    null,
                    false,
                    stageName);

                this.queryId = chunk.getLabel();
                return chunk;
            }
            else
            {
                throw new SnowflakeSQLException("Unknown statement.");
            }
        }
        else if (bindNames == null || valueList == null)
        {
            // With no bind names, only a stored procedure gets binds: one per value of direction 0
            // or 2, taken in list order. That matches the markers built by buildCallStatement.
            if (statementType == StatementType.SP)
            {
                binds = buildArrayBinds(valueList);
            }
        }
        else if (connection.isQueryPassthrough() || isNativeQuery())
        {
            // In passthrough or native mode every name must resolve, and each is sent with type
            // ANY.
            binds = buildBindsStrict(bindNames, valueList);
        }
        else if (statementType == StatementType.CALL
            || statementType == StatementType.EXEC)
        {
            // CALL and EXEC take values by name. Names with no value are skipped, and the
            // remaining positions are renumbered.
            binds = buildBindsFromNames(bindNames, valueList);
        }
        else
        {
            // All remaining statement types use the column binding types from the table lookups
            // where a bind name matches a column.
            binds = buildMergeBinds(expr, bindNames, valueList);
        }


        boolean describeOnly = false;
        // This is the real run: describeOnly is false, and the stageName from any earlier describe
        // run is passed along.
        BaseResultSet chunk = (BaseResultSet)SqlUtil.executeQuery(
            sqlText,
            connection,
            binds,
            null,
            null,
            describeOnly,
            stageName);

        this.queryId = chunk.getLabel();
        return chunk;
    }

    /** The SQL text execute sends for this statement, its markers kept (as executeQuery writes it). */
    String getSqlText()
        throws Exception
    {
        // Rebuilds sqlText as a side effect, replacing the text that execute last built.
        prepareBindNames(true, new ColumnValueList());
        return sqlText;
    }

    public void releaseResources()
        throws Exception
    {
        // queryId comes from the last execute call, so before any execute this passes a null id.
        SqlUtil.abortQuery(queryId, sqlText, connection);
    }

//#endregion Public Methods

//#region Private Methods (9)

    private ArrayList buildArrayBinds(ColumnValueList valueList)
        throws Exception
    {
        // Result shape: ["1", [type, T, value, V], "2", ...]. n counts only included values, so
        // positions stay contiguous. Example: values with directions 0, 1 and 2 become positions
        // "1" and "2" for the first and third values.
        ArrayList binds = new ArrayList();
        for (int i = 0, n = 1; i < valueList.size(); i++)
        {
            ColumnValue columnValue = valueList.get(i);
            int ioDirection = columnValue.getDirection();

            if (ioDirection == 0 || ioDirection == 2)
            {
                ArrayList values = new ArrayList();

                // The type starts as the value's type name, mapped through the connection's
                // timestamp-mapping property.
                String sfType = SqlUtil.mapTimestampType(columnValue.getTypeName(), connection.getProperty("_persist_client_timestamp_mapping"));

                // A null value forces type ANY and a JSON null. The type is settled before
                // formatting, so the formatter never receives a null value.
                if (columnValue.getValue() == null)
                {
                    sfType = "ANY";
                }

                values.add("type");
                values.add(sfType);
                values.add("value");

                if (columnValue.getValue() == null)
                {
                    values.add(new JsonNullValue());
                }
                else
                {
                    values.add(SqlUtil.formatBindValueForType(sfType, columnValue, connection));
                }

                binds.add(StringUtils.intToString(n));
                binds.add(values);

                n++;
            }
        }
        return binds;
    }

    private ArrayList buildBindsFromNames(
        String[] bindNames,
        ColumnValueList valueList)
            throws Exception
    {
        ArrayList binds = new ArrayList();

        // n advances only when a name is found. Example: for names a, b, c with b absent, a is
        // sent at "1" and c at "2".
        for (int i = 0, n = 1; i < bindNames.length; i++)
        {
            ArrayList values = new ArrayList();

            ColumnValue columnValue = RequestHeaderConfigurer.findValue(valueList, bindNames[i]);
            if (columnValue != null)
            {
                String sfType = SqlUtil.mapTimestampType(columnValue.getTypeName(), connection.getProperty("_persist_client_timestamp_mapping"));

                if (columnValue.getValue() == null)
                {
                    sfType = "ANY";
                }

                values.add("type");
                values.add(sfType);
                values.add("value");

                if (columnValue.getValue() == null)
                {
                    values.add(new JsonNullValue());
                }
                else
                {
                    values.add(SqlUtil.formatBindValueForType(sfType, columnValue, connection));
                }

                binds.add(StringUtils.intToString(n));
                binds.add(values);

                n++;
            }
        }

        return binds;
    }

    private ArrayList buildMergeBinds(
        BaseExpression expr,
        String[] bindNames,
        ColumnValueList valueList)
            throws Exception
    {
        // Column lookups are fetched at most once per call, and only when a bind name matches a
        // column of the expression.
        ArrayList binds = new ArrayList();
        Hashtable<String, ColumnLookup> lookups = null;

        for (int i = 0, n = 1; i < bindNames.length; i++)
        {
            ArrayList values = new ArrayList();

            String name = bindNames[i];

            // A name matching a column of the statement can take that column's binding type; any
            // other name keeps the value's own mapped type.
            Expression column = BaseCommand.findColumnByName(expr, name);

            if (column != null)
            {
                ColumnValue value = RequestHeaderConfigurer.findValue(valueList, name);
                // The default type comes from the value's type name and is replaced below when the
                // table column is known.
                String sfType = SqlUtil.mapTimestampType(value.getTypeName(), connection.getProperty("_persist_client_timestamp_mapping"));

                if (column != null)
                {
                    // The lookup key is the column's qualifier, or the statement's table name when
                    // the qualifier is empty, lowercased to match the lookup keys.
                    String type = null;
                    if (column != null)
                    {
                        type = column.getQualifier();
                    }
                    if (StringUtils.isNullOrEmpty(type))
                    {
                        type = expr.getTableName();
                    }

                    if (lookups == null)
                    {
                        lookups = connection.getColumnLookups(expr);
                    }

                    // The sf_bindingtype attribute of the matching table column overrides the
                    // value's type.
                    if (lookups.containsKey(type.toLowerCase()) && lookups.get(type.toLowerCase()).getColumn(column.getName()) != null)
                    {
                        sfType = lookups.get(type.toLowerCase()).getColumn(column.getName()).getAttribute("sf_bindingtype");
                    }
                }

                // A null value still forces ANY, even after a column type was found.
                if (value.getValue() == null)
                {
                    sfType = "ANY";
                }

                values.add("type");
                values.add(sfType);
                values.add("value");

                if (value.getValue() == null)
                {
                    values.add(new JsonNullValue());
                }
                else
                {
                    values.add(SqlUtil.formatBindValueForType(sfType, value, connection));
                }
            }
            else
            {
                ColumnValue value = RequestHeaderConfigurer.findValue(valueList, name);
                String sfType = SqlUtil.mapTimestampType(value.getTypeName(), connection.getProperty("_persist_client_timestamp_mapping"));

                // For non-column names, an empty mapped type also falls back to ANY.
                if (value.getValue() == null || StringUtils.isNullOrEmpty(sfType))
                {
                    sfType = "ANY";
                }

                values.add("type");
                values.add(sfType);
                values.add("value");

                if (value.getValue() == null)
                {
                    values.add(new JsonNullValue());
                }
                else
                {
                    values.add(SqlUtil.formatBindValueForType(sfType, value, connection));
                }
            }

            // Every name gets a position here, so positions run 1 to bindNames.length.
            binds.add(StringUtils.intToString(n++));
            binds.add(values);
        }

        return binds;
    }

    private ArrayList buildBindsStrict(
        String[] bindNames,
        ColumnValueList valueList)
            throws Exception
    {
        ArrayList binds = new ArrayList();

        // Position is always i + 1 and the type is always ANY; values are formatted by their own
        // type name.
        for (int i = 0; i < bindNames.length; i++)
        {
            ArrayList values = new ArrayList();
            String name = bindNames[i];
            ColumnValue value = RequestHeaderConfigurer.findValue(valueList, name);
            // A numeric bind name is a 1-based position in the value list.
            if (value == null && StringUtils.isNumeric(bindNames[i]))
            {
                // parseInt returns -1 on failure, and only positions within the list are used.
                // Example: name "2" takes valueList.get(1).
                int n = StringUtils.parseInt(name, -1);
                if (n > 0 && n <= valueList.size())
                {
                    value = valueList.get(n - 1);
                }
            }

            // Names that match no value by name or by position throw with the name in the message.
            if (value == null)
            {
                throw new CoreException(
                    "CoreException",
                    StringUtils.format(
                        "Bind variable '{0}' not set.",
                        new String[]{bindNames[i]}));
            }

            values.add("type");
            values.add("ANY");
            values.add("value");

            if (value.getValue() == null)
            {
                values.add(new JsonNullValue());
            }
            else
            {
                String sfValue = SqlUtil.formatBindValueForType(value.getTypeName(), value, connection);
                       // The formatter returning null sends the string "null", while a null value
                       // sends a JSON null.
                       sfValue = (sfValue == null) ? "null" : sfValue;
                values.add(sfValue);
            }

            binds.add(StringUtils.intToString(i + 1));
            binds.add(values);
        }
        return binds;
    }

    private MergeNode buildMergeStatement(
        boolean describeOnly,
        InsertStatement mergeTarget,
        ColumnValueList valueList)
            throws Exception
    {
        // Builds a MERGE with the target table aliased "Target" and a one-row select of the key
        // columns aliased "Source", joined on equality of every primary key. The insert clause
        // lists every matched column; the update clause lists only non-key columns.
        FromSource fromSource = mergeTarget.getTable();
        ExpressionList columns = mergeTarget.getColumns();

        ExpressionList updateColumns    = new ExpressionList();
        ExpressionList insertColumns    = new ExpressionList();
        ExpressionList primaryKeys      = new ExpressionList();

        FromSource target = new FromSource(
            fromSource.getCatalog(),
            fromSource.getSchema(),
            fromSource.getTable(),
            "Target");

        if (columns.size() == 0)
        {
            // No column list: take every column of the table, in order.
            FromSource from = mergeTarget.getTable();
            // Table column i is paired with the i-th expression of the first VALUES row only, so
            // the VALUES row must hold one expression per table column, in table order.
            ColumnLookup lookup = RequestHeaderConfigurer.lookupColumns(
                getContext(),
                from.getCatalog(),
                from.getSchema(),
                from.getTable());
            ExpressionList values = mergeTarget.getInsertValues();

            for (int i = 0; i < lookup.getColumnCount(); i++)
            {
                ColumnDef column = lookup.getColumnAt(i);
                Expression colRef = new ColumnReference(
                    target,
                    column.getName(),
                    ((Expression2[])values.get(0))[i]);

                ColumnExpression colExpr = null;

                // In execution mode a parameter is replaced by its value, formatted with the
                // column's sf_bindingtype as a string expression. In describe mode the parameter
                // expression is kept. A non-parameter value keeps only its data type.
                if (colRef.isParameter())
                {
                    if (describeOnly == false)
                    {

                        ColumnValue columnValue = RequestHeaderConfigurer.findValue(
                            valueList,
                            ((ColumnReference)colRef).getParameterName());
                        String binding = SqlUtil.formatBindValueForType(column.getAttribute("sf_bindingtype"), columnValue, connection);

                        colExpr = new ColumnExpression(
                            SqlType.STRING,
                            binding);
                    }
                    else
                    {
                        colExpr = (ColumnExpression)colRef.getValue();
                    }
                }
                else
                {
                    colExpr = new ColumnExpression(colRef.getValue().getDataType());
                }

                // Key columns keep their original reference, whose value is read when the source
                // select list is built below.
                if (column.isPrimaryKey())
                {
                    primaryKeys.add(colRef);
                }
                else
                {
                    updateColumns.add(
                        new ColumnReference(
                            target,
                            colRef.getName(),
                            colExpr));
                }

                insertColumns.add(new ColumnReference(target, colRef.getName(), colExpr));
            }
        }
        else
        {
            // With an explicit column list, columns not found in the table are left out of every
            // list.
            ColumnLookup lookup = RequestHeaderConfigurer.lookupColumns(
                getContext(),
                fromSource.getCatalog(),
                fromSource.getSchema(),
                fromSource.getTable());

            for (int i = 0; i < columns.size(); i++)
            {
                Expression column = (Expression)columns.get(i);
                ColumnDef colDef = lookup.findColumn(column.getName());
                if (colDef != null)
                {
                    ColumnExpression colExpr = null;

                    if (column.isParameter())
                    {
                        if (describeOnly)
                        {
                            colExpr = (ColumnExpression)column.getValue();
                        }
                        else
                        {
                            ColumnValue columnValue = RequestHeaderConfigurer.findValue(
                                valueList,
                                ((ColumnReference)column).getParameterName());
                            String binding = SqlUtil.formatBindValueForType(colDef.getAttribute("sf_bindingtype"), columnValue, connection);

                            colExpr = new ColumnExpression(
                                SqlType.STRING,
                                binding);
                        }
                    }
                    else
                    {
                        colExpr = new ColumnExpression(column.getValue().getDataType());
                    }

                    if (colDef.isPrimaryKey())
                    {
                        primaryKeys.add(column);
                    }
                    else
                    {
                        updateColumns.add(
                            new ColumnReference(
                                target,
                                column.getName(),
                                colExpr));
                    }

                    insertColumns.add(
                        new ColumnReference(
                            target,
                            column.getName(),
                            colExpr));
                }
            }
        }


        // At least one primary key must be among the matched columns, since the join condition is
        // built from them.
        if (primaryKeys.size() == 0)
        {
            throw new CoreException(
                "CoreException",
                "The primary was required for Merge statement.");
        }


        ExpressionList selectList = new ExpressionList();
        for (int i = 0; i < primaryKeys.size(); i++)
        {
            Expression column = (Expression)primaryKeys.get(i);

            // In describe mode a key keeps its own expression when that expression has an SQL
            // value, and gets a typed placeholder otherwise. In execution mode every key gets a
            // typed placeholder.
            if (describeOnly)
            {
                ColumnExpression colExpr = (ColumnExpression)column.getValue();
                if (!colExpr.hasSqlValue())
                {
                    selectList.add(
                        new ColumnExpr(
                            column.getName(),
                            new ColumnExpression(
                                column.getValue().getDataType())));
                }
                else
                {
                    selectList.add(new ColumnExpr(column.getName(), colExpr));
                }
            }
            else
            {
                selectList.add(new ColumnExpr(column.getName(), new ColumnExpression(column.getValue().getDataType())));
            }
        }

        JoinNode join = new JoinNode(new SnowflakeDialect());
        join.setColumns(selectList);

        FromSource source = new FromSource(join, "Source");

        // Target and Source are joined on all primary key columns.
        ColumnReference colRef = (ColumnReference)primaryKeys.get(0);
        // For keys id and region the condition becomes (id equality) And (region equality); each
        // further key nests the previous condition on the left.
        BooleanExpression condExpr = new ComparisonPredicate(
            new ColumnReference(target, colRef.getName()),
            ComparisonOperator.EQUAL,
            new ColumnReference(source, colRef.getName()));

        for (int i = 1; i < primaryKeys.size(); i++)
        {
            colRef = (ColumnReference)primaryKeys.get(i);
            condExpr = new ComparisonExpression(
                condExpr,
                LogicalOperator.And,
                new ComparisonPredicate(
                    new ColumnReference(target, colRef.getName()),
                    ComparisonOperator.EQUAL,
                    new ColumnReference(source, colRef.getName())));
        }

        ExpressionList whenClauses = new ExpressionList();

        // The insert clause is added before the update clause.
        whenClauses.add(new MergeInsertClause(insertColumns));
        whenClauses.add(new MergeUpdateClause(updateColumns));

        MergeNode merge = new MergeNode(null);
        merge.setTarget(target);
        merge.setSource(source);
        merge.setCondition(condExpr);
        merge.setClauses(whenClauses);

        return merge;
    }

    private void checkTempTable(BaseExpression queryBlock)
        throws CoreException
    {
        // A null block is ignored; otherwise the statement's table is checked against the
        // temporary-table names.
        if (queryBlock == null) return;

        FromSource fromSource = queryBlock.getTable();
        if (fromSource != null
                && FunctionNames.isTemporaryTable(fromSource.getTable()))
        {
            throw new CoreException("CoreException",
                "Temporary table functionality is disabled with Arrow support. "
                + "Please set Other='EnableArrow=False;' in the connection to use this feature.");
        }
    }

    private String buildCallStatement(String sql, ColumnValueList valueList)
        throws Exception
    {
        // Only the procedure name is taken from the SQL, and its arguments are rebuilt as markers.
        // Example: values with directions 0, 1 and 2 give "CALL name (?, ?)".
        FromSource fromSource = SqlParser.parseTable(new TokenParser(sql));

        FromSource fromSourceFilter = new FromSource(fromSource.getCatalog(),fromSource.getSchema(),fromSource.getTable());

        Dialect dialect = new SqlRenderer();

        StringBuilder params = new StringBuilder();
        StringBuilder sqlText = new StringBuilder();

        sqlText.append("CALL ").append(dialect.tableToSql(fromSourceFilter)).append(" (");
        for(int i = 0; i < valueList.size(); i++)
        {
            int ioDirection = valueList.get(i).getDirection();
            if(ioDirection == 0 || ioDirection == 2)
            {
                if(params.length() > 0)
                {
                    params.append(", ");
                }
                params.append("?");
            }
        }
        sqlText.append(params.toString()).append(")");
        return sqlText.toString();
    }

    static ColumnValue findBindByName(ColumnValueList valueList, String name)
    {
        // A null or empty list, or a null name, yields null.
        if ((valueList == null)
            || valueList.size() == 0)
        {
            return null;
        }
        else if (name == null)
        {
            return null;
        }

        for (ColumnValue value : valueList)
        {
            // Names are compared case-insensitively after trimChar removes '@', and the first
            // match in list order is returned.
            if (StringUtils.equalsIgnoreCase(
                StringUtils.trimChar(value.getName(), '@'),
                StringUtils.trimChar(name, '@')))
            {
                return value;
            }
        }
        return null;
    }

    private String[] prepareBindNames(boolean describeOnly, ColumnValueList valueList)
        throws Exception
    {
        // bindNames remains null except in passthrough mode with values, or for parsed statements
        // other than stored procedures and UNKNOWN; a null array sends execute to its no-names
        // branch.
        String[] bindNames = null;
        StatementType statementType = StatementType.UNKNOWN;

        if (this.connection.isQueryPassthrough())
        {
            // For a native query under passthrough, a SELECT with an expression is re-rendered
            // through QueryBuilder on a clone, so the request's own statement stays unchanged. Any
            // other statement is sent as written.
            if (isNativeQuery())
            {
                BaseExpression expr = getRequest().getStatement().getExpression();
                statementType = getRequest().getStatement().getType();

                if (expr == null
                    || statementType != StatementType.SELECT)
                {
                    this.sqlText = getRequest().getStatement().getSql();
                }
                else
                {
                    QueryBuilder qryBuilder = new QueryBuilder();
                    Statement queryStatement = getRequest().getStatement().clone();
                    qryBuilder.apply(queryStatement);

                    BaseExpression filterExpr = queryStatement.getExpression();

                    Dialect dialect = new SqlRenderer();
                    dialect.setOptions(SqlOptions.DEFAULT);
                    this.sqlText = dialect.toSql(filterExpr);

                    // When the rendered select has more columns than values, valueList is changed
                    // in place so that position i holds a value for column i. Example: columns @a,
                    // @b, @c with values a, c: at i = 1 the names differ, no value b exists, so a
                    // clone of a is inserted, giving a, a', c.
                    if (valueList != null && valueList.size() > 0)
                    {
                        ExpressionList expressions = filterExpr.getColumns();
                        if (expressions.size() > valueList.size())
                        {
                            for (int i = 0, n = expressions.size(); i < n; i++)
                            {
                                ColumnExpression expression = (ColumnExpression)expressions.get(i);

                                if (i < valueList.size())
                                {
                                    String paramName = StringUtils.trimChar(expression.getName(), '@');
                                    String columnName = StringUtils.trimChar(valueList.get(i).getName(), '@');

                                    if (StringUtils.equalsIgnoreCase(paramName, columnName) == false)
                                    {
                                        // The value at this position belongs to another parameter:
                                        // insert a copy of the value with this name, or else of the
                                        // previous value.
                                        ColumnValue value = findBindByName(valueList, expression.getName());
                                        value = (value == null) ? valueList.get(i - 1) : value;

                                        valueList.add(i, value.clone());
                                    }
                                }
                                else
                                {
                                    // More columns than values: add a copy of the value with
                                    // this name, or else of the previous value.
                                    ColumnValue value = findBindByName(
                                        valueList,
                                        expression.getName());

                                    value = (value == null) ? valueList.get(i - 1) : value;
                                    valueList.add(i, value.clone());
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                this.sqlText = getRequest().getStatement().getSql();
            }

            // With values present, sqlText becomes the expander's SQL and bindNames receives its
            // names in index order.
            if (valueList != null && (valueList.size() > 0))
            {
                BindExpander expander = new BindExpander(this.sqlText);
                this.sqlText = expander.getSql();

                bindNames = new String[expander.getCount()];
                for (int i = 0; i < bindNames.length; i++)
                {
                    bindNames[i] = expander.getName(i);
                }
            }
        }
        else if (isNativeQuery())
        {
            // A native query outside passthrough mode is sent as written and returns no bind
            // names.
            this.sqlText = getRequest().getStatement().getSql();
        }
        else
        {
            BaseExpression expr = getRequest().getStatement().getExpression();
            statementType = getRequest().getStatement().getType();

            // Parsed mode: write statements are first checked against forms and tables this path
            // cannot handle.
            if (statementType != StatementType.SELECT)
            {
                BaseExpression queryBlock = null;
                Statement queryStatement = getRequest().getStatement();
                if (statementType == StatementType.INSERT)
                {
                    queryBlock = queryStatement.getInsert();
                }
                else if (statementType == StatementType.UPDATE)
                {
                    queryBlock = queryStatement.getUpdate();
                }
                else if (statementType == StatementType.DELETE)
                {
                    queryBlock = queryStatement.getDelete();
                }

                // The batch forms UPDATE t SELECT ... and DELETE FROM t SELECT ... run on the
                // operations path only: the writer has no SQL for them.
                if (queryBlock instanceof MergeQuery
                    || queryBlock instanceof UpdateStatement && ((UpdateStatement)queryBlock).getSourceQuery() != null)
                {
                    throw new CoreException("CoreException", StringUtils.format(
                        "The operation '{0}' is not supported as a batch operation with enablearrow=true.", new String[] {statementType.name()}));
                }

                if (queryBlock != null)
                {
                    checkTempTable(queryBlock);
                }

                // When the connection option "mergeinsert" is true, an INSERT is replaced by a
                // MERGE on the primary key. describeOnly decides whether parameters are kept or
                // filled with formatted values.
                if (statementType == StatementType.INSERT
                    && this.connection.getBoolean("mergeinsert", false))
                {
                    expr = buildMergeStatement(
                        describeOnly,
                        getRequest().getStatement().getInsert(),
                        valueList);
                }
            }

            if (statementType == StatementType.SELECT)
            {
                // A SELECT is rewritten through QueryBuilder on a clone of the statement.
                expr = new QueryBuilder(this.connection).apply(getRequest().getStatement().clone());
            }

            Dialect dialect = new SqlRenderer();
            dialect.setOptions(SqlOptions.DEFAULT);

            // A stored procedure becomes a CALL with one marker per value of direction 0 or 2.
            // bindNames stays null, so execute uses buildArrayBinds, which applies the same
            // filter.
            if (statementType == StatementType.SP)
            {
                String sqlQuery = getRequest().getStatement().getSql();
                this.sqlText = buildCallStatement(sqlQuery, valueList);
            }
            else if (statementType == StatementType.UNKNOWN)
            {
                // For other UNKNOWN statements sqlText is not set here and keeps its previous
                // value.
                if (expr instanceof QuotedNameExpression)
                {
                    this.sqlText = this.initialSql;
                }
            }
            else
            {
                // The remaining types are rendered by the dialect, which also supplies the bind
                // names in the order it wrote them.
                this.sqlText = dialect.toSql(expr);
                bindNames = dialect.getBindNames();
            }
        }

        return bindNames;
    }

//#endregion Private Methods
}
