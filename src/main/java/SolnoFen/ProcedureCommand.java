package SolnoFen;

/**
 * Runs CALL, EXEC and SP statements, putting the trace SQL text and the indexed parameter types
 * and values into node before handing the request off.
 */
public class ProcedureCommand extends BaseCommand implements ExecutableCommand, ReleasableCommand
{
    @Override
    public String setConnectionProperties() {
        return null;
    }

    @Override
    public void execute(ExecuteRequest request) throws CoreException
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
    
    @Override
    public void release(ReleaseRequest request) throws CoreException
    {
        // Closes the request this command executed. Call it only after execute has run.
        this.request.close();
    }
    
    private void runStatement() throws CoreException
    {        
        ProcedureStatement spec = null;
                        
        // Only CALL and EXEC set spec. For SP it stays null, and SP builds its own statement from
        // the procedure name instead.
        CommandType commandType = query.getCommandType();
        
        if (commandType == CommandType.CALL)
            spec = query.getCallStatement();
        else if (commandType == CommandType.EXEC)
            spec = query.getExecStatement();
                
        // Pass-through queries are traced as written.
        if (queryPassthrough)
            node.put("sqltext", StringUtils.toTraceText(query.getText(), false));
        else
        {
            try
            {
                // Write the parsed statement back out to obtain the SQL text.
                SqlWriter w = new SnowflakeSqlWriter();
                
                if (commandType == CommandType.EXEC)
                {
                  	w.addExtension(new ExecWriterExtension(w));
                	w.setStyle(SqlStyle.NATIVE);
                
                    node.put("sqltext", StringUtils.toTraceText(w.write(query.getStatement()), false));
                	// EXEC binds its arguments in argument order. CALL binds through the
                	// statement's parameter list instead.
                	bindParameters(spec);
                }
                else if (commandType == CommandType.CALL)
                {
                	w.setStyle(SqlStyle.NATIVE);
                
                    node.put("sqltext", StringUtils.toTraceText(w.write(query.getStatement()), false));
                				
                    ParameterList parms = spec.getParameters();
                    
                    bindParameters(node, parms);
                }
                else if (commandType == CommandType.SP)
                {
                    // For SP the query text is only a procedure name. It becomes a full CALL
                    // statement with one placeholder per bound parameter, which is then parsed and
                    // written out.
                    SqlQuery xspec = SqlQuery.parse(buildCallText(query.getText()));
                    
                    node.put("sqltext", StringUtils.toTraceText(w.write(xspec.getStatement()), false));
                }
            }
            catch (Exception qex)
            {
                throw new CoreException("CoreException", StringUtils.getMessage(qex), qex);
            }
        }
        
        // Runs for every command type. A type other than CALL, EXEC or SP without pass-through
        // reaches here with no sqltext in node.
        request.execute(new ProcedureResultReader(), node, this);
    }
    
    /**
     * Example: a procedure whose metadata lists three parameters, two of them with direction 1 or
     * 2, gives "CALL name(?, ?)", with indexed entries 0 and 1 filled from the request by
     * parameter name.
     */
    private String buildCallText(String procName) throws Exception
    {
        ProcedureName xspec = ProcedureNameParser.parse(new SqlTokenizer(procName));
                        
        ResultRows parmSpecs = MetadataCache.getProcedureParameters(connection, xspec.getCatalog(), xspec.getSchema(), xspec.getName());
        
        StringBuilder inStr = new StringBuilder();
        StringBuilder outStr = new StringBuilder();
        
        outStr.append("CALL ").append(procName).append("(");
        
        // pos counts only bound parameters, so skipped directions leave no gaps in the indexed
        // entries.
        int pos = 0;
        for (int i=0; i < parmSpecs.count(); i++)
        {
            ColumnInfo spec = (ColumnInfo)parmSpecs.getRow(i);
            int type = spec.getDirection();
            
            // Only parameters of direction 1 or 2 get a placeholder and a value.
            if (type == 1 || type == 2)
              {
                if (inStr.length() > 0)
                  inStr.append(", ");

                inStr.append("?");
                
                String jdbcType = mapJdbcType(spec.getDataType());
              	String value = request.getParameterValue(spec.getName());
                
                node.putIndexed("parametertype", jdbcType, pos);
                node.putIndexed("parametervalue", value, pos);
                
                pos++;
              }
          }
           
        outStr.append(inStr).append(")");
        
        return outStr.toString();
    }
    
    private void bindParameters(ProcedureStatement spec) throws Exception
    {
        ParameterList parms = spec.getArguments();
        
        for (int i=0; i < parms.size(); i++)
        {
            Parameter p = ((Parameter)parms.get(i));
            
            // Index i is both the argument position and the indexed entry it fills.
            TypedValue rcv = p.getExpression().getLiteral();
            
            String jdbcType = mapJdbcType(rcv.getType());
            String value = convertValue(rcv, jdbcType);
            
            node.putIndexed("parametertype", jdbcType, i);
            node.putIndexed("parametervalue", value, i);
        }                        
    }    
}
