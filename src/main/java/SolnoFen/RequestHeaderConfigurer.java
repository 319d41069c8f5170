package SolnoFen;


/**
 * Request settings taken from the connection, and the digests that signed requests need.
 */
public class RequestHeaderConfigurer
{
    /** The kind of row a RowDescriptor describes; its values come with the code that sets one. */
    public static class Kind
    {
    }

    /** Puts the connection's request settings (timeout, log file, log level) in a request's properties unless they hold their own. */
    public static void configure(JsonNode request, Connection connection) throws CoreException {
        for (String name : new String[] {"Timeout", "Logfile", "Verbosity"}) {
            if (StringUtils.isNullOrEmpty(request.getProperty(name)) && !StringUtils.isNullOrEmpty(connection.getProperty(name))) {
                request.setString(name, connection.getProperty(name));
            }
        }
    }

    /** The value bound under the name, without regard to case or a leading '@'. */
    public static ColumnValue findValue(ColumnValueList values, String name) {
        return StatementExecutor.findBindByName(values, name);
    }

    /** The columns of a table, as the service lists them. */
    /** The state-store key of a paged read's cursor: its iterator key. */
    public static String getKey(CommandRequest request, JsonNode properties) throws CoreException {
        return "cursor@" + properties.getString("iterator@key");
    }

    public static ColumnLookup lookupColumns(Connection2 connection, String catalog, String schema, String table) throws Exception {
        return new ColumnLookup(new ArrowConnection(connection, new EngineConnection(connection)).getColumns(catalog, schema, table, null));
    }

    /** A procedure's parameters and result columns, from its description. */
    public static Procedure[] getProcedureColumns(Connection2 connection, String catalog, String schema, String name) throws Exception {
        return new ArrowConnection(connection, new EngineConnection(connection)).getFunctionColumns(catalog, schema, name);
    }

    /** The digest of data with an algorithm such as "SHA256" or "SHA-256". */
    public static byte[] hash(String algorithm, byte[] data) throws Exception {
        String name = algorithm.toUpperCase().startsWith("SHA") && !algorithm.contains("-") ? "SHA-" + algorithm.substring(3) : algorithm;
        return ParameterCleaner.hash(name, data);
    }
    public static byte[] digest(String algorithm, byte[] data) throws Exception { return hash(algorithm, data); }
    public static byte[] computeHash(String algorithm, byte[] data) throws Exception { return hash(algorithm, data); }
}
