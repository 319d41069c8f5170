package SolnoFen;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * The operations the built-in scripts (ResourceScripts) call, by their script names: the
 * operation class PluginRegistry finds them under, and the "objecttype" a listing runs with.
 * An operation runs through CommandExecutor on a copy of the session's properties, with the
 * session as "connection" and, for a statement, a new "statestore" and the statement as "query".
 */
public class BuiltInOperations
{
    private static final HashMap<String, String[]> OPERATIONS = new HashMap<String, String[]>();
    private static PluginRegistry registry;

    static {
        OPERATIONS.put("snowflakeadolistcatalog", new String[] {"MetadataQuery", "catalog"});
        OPERATIONS.put("snowflakeadolistschema", new String[] {"SchemaSessionInit", null});
        OPERATIONS.put("snowflakeadolisttables", new String[] {"MetadataQuery", "table"});
        OPERATIONS.put("snowflakeadolistviews", new String[] {"ViewDefinitionCommand", null});
        OPERATIONS.put("snowflakeadolistcolumns", new String[] {"ForeignKeysLoader", null});
        OPERATIONS.put("snowflakeadolistprimarykeys", new String[] {"MetadataQuery", "primarykeys"});
        OPERATIONS.put("snowflakeadolistimportedkeys", new String[] {"MetadataQuery", "importedkeys"});
        OPERATIONS.put("snowflakeadolistprocedures", new String[] {"MetadataQuery", "procedure"});
        OPERATIONS.put("snowflakeadolistprocedureparameters", new String[] {"MetadataQuery", "procedurecolumns"});
        OPERATIONS.put("snowflakeadoexecuteselect", new String[] {"ChunkedRowReader", null});
        OPERATIONS.put("snowflakeadoexecutecall", new String[] {"ProcedureCommand", null});
        OPERATIONS.put("snowflakeadoexecuteupdate", new String[] {"MergeStatementExecutor", null});
        OPERATIONS.put("snowflakeadoexecutedelete", new String[] {"MergeStatement", null});
        OPERATIONS.put("snowflakeadoexecutepost", new String[] {"MergeUploadExecutor", null});
    }

    /** Finds the operation class by its simple name, the plug-ins scanned once from this code's folder. */
    static synchronized Operation newOperation(String scriptName) throws Exception {
        String[] entry = OPERATIONS.get(scriptName.toLowerCase());
        if (entry == null) throw new CoreException("CoreException", "Unknown operation: " + scriptName);
        if (registry == null) {
            registry = new PluginRegistry();
            registry.loadPlugins(new WebAppContext(null, new File(BuiltInOperations.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()), true);
        }
        PluginInfo info = registry.getOperation(entry[0].toLowerCase());
        if (info == null) throw new CoreException("CoreException", "The operation " + entry[0] + " is not installed.");
        return (Operation) info.newInstance();
    }

    /** Runs the operation with the parameters given and returns the rows it commits. */
    @SuppressWarnings("unchecked")
    public static List<JsonNode> run(String scriptName, Connection2 session, JsonNode params, Statement query) throws Exception {
        ResultCollector rows = new ResultCollector();
        executor(scriptName, session, params, query, new StateStore(), rows).execute(newOperation(scriptName));
        return rows.getRows();
    }

    /** The request an operation runs on: the session's properties copied, its parameters and named objects. */
    static CommandExecutor executor(String scriptName, Connection2 session, JsonNode params, Statement query, StateStore state, RowSink sink) throws Exception {
        String objectType = OPERATIONS.get(scriptName.toLowerCase())[1];
        if (objectType != null) params.setString("objecttype", objectType);
        JsonNode properties = new ChunkRow();
        StringUtils.copyProperties(session.getProperties(), properties, true);
        if (params.getProperty("sequenceid") == null) params.setString("sequenceid", String.valueOf(SequenceUtils.nextSequence(session.getSessionId())));
        CommandExecutor executor = new CommandExecutor(properties, params, sink);
        executor.setAttribute("connection", session);
        if (query != null) {
            executor.setAttribute("statestore", state);
            executor.setAttribute("query", query);
        }
        return executor;
    }

    static JsonNode params(String... namesAndValues) throws CoreException {
        JsonNode params = new ChunkRow();
        for (int i = 0; i < namesAndValues.length; i += 2)
            if (namesAndValues[i + 1] != null) params.setString(namesAndValues[i], namesAndValues[i + 1]);
        return params;
    }
}
