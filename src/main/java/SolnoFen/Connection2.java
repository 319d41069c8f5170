package SolnoFen;

import java.sql.Types;
import java.util.ArrayList;

/**
 * The connection context: the connection properties (the same node the command framework hands
 * to operations, so what login persists here every later operation reads), typed readers of them,
 * and the connection's log.
 */
public class Connection2 implements Connection
{
    private final JsonNode properties;
    private final String connectionId = StringUtils.newGuid();
    private Log log;
    private final ResponseWriter resultWriter = new ResponseWriter();

    public Connection2(JsonNode properties) {
        this.properties = properties;
    }

    public JsonNode getProperties() { return this.properties; }

    @Override
    public String getProperty(String name) { return this.properties.getProperty(name); }

    @Override
    public void setProperty(String name, String value) {
        try {
            this.properties.setProperty(name, value);
        } catch (CoreException e) {
            throw new DriverException(e, e.getMessage());
        }
    }

    public String getString(String name) { return getProperty(name); }
    public int getInt(String name, int defaultValue) { return StringUtils.parseInt(getProperty(name), defaultValue); }
    public int getIntProperty(String name, int defaultValue) { return getInt(name, defaultValue); }
    public boolean getBoolean(String name, boolean defaultValue) { return StringUtils.parseBoolean(getProperty(name), defaultValue); }
    public boolean getBooleanProperty(String name, boolean defaultValue) { return getBoolean(name, defaultValue); }

    /** A setting a command asks for by option (the property of its name, e.g. "Dialect"), or null. */
    public Object getOption(ProviderOption option) { return getProperty(option.name()); }
    public boolean getBoolean(ProviderOption option, boolean defaultValue) { return getBoolean(option.name(), defaultValue); }

    /** A table's columns with their key flags, as the engine's connection lists them; the options name what the caller reads, and it may get more. */
    public ColumnDef[] getColumns(String catalog, String schema, String table, ColumnDefOptions options) throws Exception {
        return new ArrowConnection(this, new EngineConnection(this)).getColumns(catalog, schema, table, null);
    }

    /** The statements the program runs beyond plain SQL: 512, SELECT ... INTO an export target. */
    public boolean supports(int feature) { return (feature & ~512) == 0; }

    /**
     * A capability the host program's licence grants (8192: the PUT and GET commands). This
     * program holds no such licence, so none is granted.
     */
    public boolean hasCapability(int capability) { return false; }
    public boolean getFlag(String name, boolean defaultValue) { return getBoolean(name, defaultValue); }

    /** QueryPassthrough=true: statements go to the service as they were written. */
    public boolean isQueryPassthrough() { return getBoolean("QueryPassthrough", false); }

    /** The columns of the statement's table, under its name and alias in lower case. */
    public java.util.Hashtable<String, ColumnLookup> getColumnLookups(BaseExpression statement) throws Exception {
        java.util.Hashtable<String, ColumnLookup> lookups = new java.util.Hashtable<String, ColumnLookup>();
        FromSource table = statement.getTable();
        if (table != null && table.getTableName() != null) {
            ColumnLookup lookup = RequestHeaderConfigurer.lookupColumns(this, table.getCatalog(), table.getSchema(), table.getTableName());
            lookups.put(table.getTableName().toLowerCase(), lookup);
            if (table.getAlias() != null) lookups.put(table.getAlias().toLowerCase(), lookup);
        }
        return lookups;
    }

    /** The names of the properties that start with prefix, ignoring case. */
    public String[] getPropertyNames(String prefix) {
        ArrayList<String> names = new ArrayList<String>();
        for (String key : this.properties.getKeys()) {
            if (StringUtils.startsWith(key, prefix, true)) names.add(key);
        }
        return names.toArray(new String[0]);
    }

    public String getConnectionId() { return this.connectionId; }
    /** The session of this connection: the identifier login persisted, or the connection's own. */
    public String getSessionId() {
        String id = getProperty("_persist_sessionidentifier");
        return StringUtils.isNullOrEmpty(id) ? this.connectionId : id;
    }

    /** The log level of the "Verbosity" property, 1 by default. */
    public int getLogLevel() { return getInt("Verbosity", 1); }

    @Override
    public Log getLog() {
        if (this.log == null) this.log = new Log(this);
        return this.log;
    }

    public void log(String message, int level) { getLog().log(level, "", message, new String[0]); }
    /**
     * The columns of a table in their order, looked up in INFORMATION_SCHEMA.COLUMNS of its
     * database (the session's when null); a null schema matches any.
     */
    public ColumnLookup getTableColumns(String database, String schema, String table) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT COLUMN_NAME FROM ");
        if (!StringUtils.isEmpty(database)) sql.append(SqlUtil.quoteIdentifier(database)).append(".");
        sql.append("INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?");
        ArrayList<Object> bindings = new ArrayList<Object>();
        bindings.add("1");
        bindings.add(textBinding(table));
        if (!StringUtils.isEmpty(schema)) {
            sql.append(" AND TABLE_SCHEMA = ?");
            bindings.add("2");
            bindings.add(textBinding(schema));
        }
        ResultSource rows = SqlUtil.executeQuery(sql.append(" ORDER BY ORDINAL_POSITION").toString(), this, bindings, null, null);
        ArrayList<ColumnDef> columns = new ArrayList<ColumnDef>();
        while (rows.isLastChunk()) {
            String name = (String) rows.getValue(0, Types.VARCHAR);
            columns.add(new ColumnDef(name, name));
        }
        rows.closeReader();
        if (columns.isEmpty())
            throw new CoreException("CoreException", "Table '" + table + "' does not exist or not authorized.");
        return new ColumnLookup(columns.toArray(new ColumnDef[0]));
    }

    private static ArrayList<Object> textBinding(String value) {
        ArrayList<Object> binding = new ArrayList<Object>();
        binding.add("type");
        binding.add("TEXT");
        binding.add("value");
        binding.add(value);
        return binding;
    }

    /** The connection's log, for lines written as log(level, source, message). */
    public Log getLogger() { return getLog(); }

    public long getLongProperty(String name, long defaultValue) { return StringUtils.parseLong(getProperty(name), defaultValue); }
    public long getOption(String name, long defaultValue) { return getLongProperty(name, defaultValue); }
    public String getId() { return getSessionId(); }

    /** How a date or time value read from a result is written as text. */
    public ValueFormatter getFormatter() { return FORMATTER; }
    private static final ValueFormatter FORMATTER = new ValueFormatter();

    public TypeResolver getTypeResolver() { return TYPES; }

    public TypeFactory getTypeFactory() { return new TypeFactory(TYPES); }

    /** Which table types this connection shows as tables and views ("includetabletypes"). */
    public MetadataBase getTypeFilter() {
        TableTypes filter = new TableTypes();
        filter.settings = this;
        return filter;
    }

    public String getSetting(String name) { return getProperty(name); }

    /** Where the operations of this connection write the result they answer with. */
    public ResponseWriter getResultWriter() { return this.resultWriter; }

    /**
     * Looks the table up on the service (DESC TABLE); a table that is not there raises the
     * service's error, "... does not exist or not authorized.".
     */
    public void createTable(String database, String schema, String table) throws CoreException {
        JsonNode params = new ChunkRow();
        params.setString("sqltext", "DESC TABLE IDENTIFIER(?)");
        params.putElement("parametertype", "TEXT", 0);
        params.putElement("parametervalue", StringUtils.quoteString(database + "." + schema + "." + table, false), 0);
        JsonNode properties = new ChunkRow();
        StringUtils.copyProperties(this.properties, properties, true);
        StringUtils.applyPaths(properties, SnowflakeRestClient.ERROR_MESSAGE_PATHS, SnowflakeRestClient.ERROR_CODE_PATHS);
        CommandExecutor executor = new CommandExecutor(properties, params, new ResultCollector());
        executor.setAttribute("connection", this);
        executor.setAttribute("statestore", new StateStore());
        executor.execute(new AsyncQueryResults());
    }

    /** Each type resolves to itself; a column's figures come from its type code and the sizes given. */
    private static final TypeResolver TYPES = new TypeResolver() {
        @Override
        public TypeDescriptor[] resolve(Connection2 context, TypeDescriptor type) {
            return new TypeDescriptor[] {type};
        }

        @Override
        public TypeDescriptor resolve(int sqlType, String size, String length, String precision) {
            TypeDescriptor t = new TypeDescriptor();
            switch (sqlType) {
                case Types.TINYINT: t.numericPrecision = 3; break;
                case Types.SMALLINT: t.numericPrecision = 5; break;
                case Types.INTEGER: t.numericPrecision = 10; break;
                case Types.BIGINT: t.numericPrecision = 19; break;
                case Types.DECIMAL: t.numericPrecision = StringUtils.parseInt(length, 38); break;
                case Types.DOUBLE: t.numericPrecision = 15; break;
                case Types.DATE: t.columnSize = 10; break;
                case Types.TIME: t.columnSize = 18; break;
                case Types.TIMESTAMP: t.columnSize = 29; break;
                case Types.BOOLEAN: t.columnSize = 1; break;
                default: t.columnSize = StringUtils.parseInt(size, StringUtils.parseInt(length, 0));
            }
            if (t.numericPrecision > 0) {
                t.columnSize = t.numericPrecision;
                t.numericScale = StringUtils.parseInt(precision, 0);
            } else if (sqlType == Types.TIME || sqlType == Types.TIMESTAMP) {
                t.numericScale = StringUtils.parseInt(precision, 9);
            }
            return t;
        }
    };
}
