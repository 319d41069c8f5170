package SolnoFen;

/**
 * Runs CALL, EXEC and SP statements, putting the trace SQL text and the indexed parameter types
 * and values into properties before handing the request off.
 */
public class ProcedureCommand extends BaseCommand implements Operation, RowSink
{
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException
    {
        initialize(request);    
            
        try
        {
            runStatement();
        }
        catch (CoreException kex)
        {
            // A CoreException is rethrown unchanged so it is never wrapped twice. Any other
            // exception is wrapped with its cause kept.
            throw kex;
        }
        catch (Exception qex)
        {
            throw new CoreException("CoreException", StringUtils.getMessage(qex), qex);
        }
    }
    
    /** Each row the statement returns goes on to this command's request. */
    @Override
    public void addRow(JsonNode row) throws CoreException
    {
        JsonNode result = this.request.getResultRow();
        result.setStrict(true);
        result.fromMap(row.toMap());
        result.fromList((java.util.Vector)row.toList().clone());
        this.request.commitResult();
    }

    public void release(CommandRequest request) throws CoreException
    {
        // Closes the request this command executed. Call it only after execute has run.
        this.request.close();
    }
    
    private void runStatement() throws CoreException
    {        
        ProcedureStatement spec = null;
                        
        // Only CALL and EXEC set spec. For SP it stays null, and SP builds its own statement from
        // the procedure name instead.
        StatementType commandType = query.getType();
        
        if (commandType == StatementType.CALL)
            spec = query.getCallTarget();
        else if (commandType == StatementType.EXEC)
            spec = query.getExecTarget();
                
        // Pass-through queries are traced as written.
        if (queryPassthrough)
            properties.setString("sqltext", StringUtils.toTraceText(query.getSql(), false));
        else
        {
            try
            {
                // Write the parsed statement back out to obtain the SQL text.
                Dialect w = new SnowflakeWriter();
                
                if (commandType == StatementType.EXEC)
                {
                  	w.addExtension(new ExecWriterExtension(w));
                	w.setOptions(SqlOptions.DEFAULT);
                
                    properties.setString("sqltext", StringUtils.toTraceText(w.toSql(query.getStatement()), false));
                	// EXEC binds its arguments in argument order. CALL binds through the
                	// statement's parameter list instead.
                	bindParameters(spec);
                }
                else if (commandType == StatementType.CALL)
                {
                	w.setOptions(SqlOptions.DEFAULT);
                
                    properties.setString("sqltext", StringUtils.toTraceText(w.toSql(query.getStatement()), false));
                				
                    ExpressionList<ColumnExpression> parms = spec.getParameters();
                    
                    bindParameters(properties, parms);
                }
                else if (commandType == StatementType.SP)
                {
                    // For SP the query text is only a procedure name. It becomes a full CALL
                    // statement with one placeholder per bound parameter, which is then parsed and
                    // written out.
                    Statement xspec = Statement.fromSql(buildCallText(query.getSql()));
                    
                    properties.setString("sqltext", StringUtils.toTraceText(w.toSql(xspec.getStatement()), false));
                }
            }
            catch (Exception qex)
            {
                throw new CoreException("CoreException", StringUtils.getMessage(qex), qex);
            }
        }
        
        // Runs for every command type. A type other than CALL, EXEC or SP without pass-through
        // reaches here with no sqltext in properties.
        request.execute(new AsyncQueryResults(), properties, this);
    }
    
    /**
     * Example: a procedure whose metadata lists three parameters, two of them with direction 1 or
     * 2, gives "CALL name(?, ?)", with indexed entries 0 and 1 filled from the request by
     * parameter name.
     */
    private String buildCallText(String procName) throws Exception
    {
        FromSource xspec = SqlParser.parseTable(new TokenParser(procName));
                        
        Procedure[] parmSpecs = RequestHeaderConfigurer.getProcedureColumns(connection, xspec.getCatalog(), xspec.getSchema(), xspec.getName());
        
        StringBuilder inStr = new StringBuilder();
        StringBuilder outStr = new StringBuilder();
        
        outStr.append("CALL ").append(procName).append("(");
        
        // pos counts only bound parameters, so skipped directions leave no gaps in the indexed
        // entries.
        int pos = 0;
        for (int i=0; i < parmSpecs.length; i++)
        {
            Procedure spec = parmSpecs[i];
            int type = spec.getDirection();
            
            // Only parameters of direction 1 or 2 get a placeholder and a value.
            if (type == 1 || type == 2)
              {
                if (inStr.length() > 0)
                  inStr.append(", ");

                inStr.append("?");
                
                String jdbcType = mapJdbcType(spec.getColumnType());
              	String value = request.getParameter(spec.getColumnName());
                
                properties.putElement("parametertype", jdbcType, pos);
                properties.putElement("parametervalue", value, pos);
                
                pos++;
              }
          }
           
        outStr.append(inStr).append(")");
        
        return outStr.toString();
    }
    
    private void bindParameters(ProcedureStatement spec) throws Exception
    {
        ExpressionList<Expression2> parms = spec.getArguments();
        
        for (int i=0; i < parms.size(); i++)
        {
            // A signed number, parsed as NEGATE(number), is a literal too.
            boolean negative = parms.get(i) instanceof FunctionCall && StringUtils.equalsIgnoreCase(((FunctionCall) parms.get(i)).getName(), "NEGATE");
            ColumnExpression p = ((ColumnExpression)(negative ? ((FunctionCall) parms.get(i)).getArguments().get(0) : parms.get(i)));
            
            // Index i is both the argument position and the indexed entry it fills; its literal is its value.
            TypedValue literal = FunctionNames.toValue(negative ? ((java.math.BigDecimal) p.getValue()).negate() : p.getValue());
            ColumnValue rcv = new ColumnValue(p.getName(), literal.getSqlType(), literal.getValue());
            
            String jdbcType = mapJdbcType(rcv.getType());
            String value = convertValue(rcv, jdbcType);
            
            properties.putElement("parametertype", jdbcType, i);
            properties.putElement("parametervalue", value, i);
        }                        
    }    
}
