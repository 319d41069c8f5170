/*
 * Runs a parsed statement for a connection, treating stage file commands separately from plain
 * SQL. GET downloads from, and PUT uploads to, a stage that is looked up by name and handled with
 * the command's parallelism. Both stage commands require capability 8192 on the connection. Any
 * other instruction switches the base executor to direct mode and runs the instruction's name as
 * SQL text.
 */
package SolnoFen;

class GetCommandRunner extends StatementExecutor 
{

	public GetCommandRunner(Connection2 c, QueryRequest statement) 
	{
		super(c, statement);
		// Starts with the statement's own SQL; execute replaces it for non-stage instructions
		// before delegating.
		sqlText = statement.getStatement().getSql();
	}
	
	@Override
	public ResultSource execute(ColumnValueList request, int timeout) throws Exception
	{
		BaseExpression instruction = getRequest().getStatement().getQuery();
		
		if(instruction instanceof GetCommand)
		{
			// Without this capability the command fails before any stage lookup or transfer is
			// attempted.
			if(! this.connection.hasCapability(8192))
				throw new CoreException("CoreException", "Tht GET command is not available");
			
			GetCommand getCommand = (GetCommand)instruction;
			// The stage is resolved by its name first; a handler sized by the command's
			// parallelism then performs the transfer and returns its result source.
			StageInfo stage = StageCommand.resolveNamedStage(getCommand.getStageName(), connection);
			return StageCommand.createHandler(getCommand.getParallelism(), stage, connection).executeDownload((GetCommand)instruction);
		}
		else if(instruction instanceof PutCommand)
		{
			// PUT checks the same capability flag and raises the same message as GET.
			if(! this.connection.hasCapability(8192))
				throw new CoreException("CoreException", "Tht GET command is not available");
			
			PutCommand putCommand = (PutCommand)instruction;
			StageInfo stage = StageCommand.resolveNamedStage(putCommand.getName(), connection);
			return StageCommand.createHandler(putCommand.getParallelism(), stage, connection).executeUpload((PutCommand)instruction);
		}
		// Any instruction that is neither GET nor PUT must be a QuotedNameExpression, since the
		// cast below fails otherwise; its column name becomes the SQL text run in direct mode.
		setDirect(true);
		sqlText = ((QuotedNameExpression)instruction).getColumnName();
		return super.execute(request, timeout);
	}
}
