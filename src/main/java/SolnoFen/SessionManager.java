package SolnoFen;

import java.util.Hashtable;

/**
 * Keeps a connection's session between statements: which persisted properties ("_persist_...")
 * belong to it, whether the persisted session is still valid, and the statements it runs through
 * the connection. The OAuth procedures need an OAuth identity provider, which this program does
 * not reach: their handler is a plain stand-in that says so.
 */
public abstract class SessionManager
{
    public enum Validity { Unknown, NotFound, Valid, Expiring, Expired }

    protected final Hashtable<String, String> persistedKeys = new Hashtable<String, String>();
    protected final Connection2 store;
    protected final DbConnection connection;
    protected final SessionCache cache;
    protected final OAuthProcedures oauthHandler = new OAuthProcedures();

    public SessionManager(Connection2 store, DbConnection connection, SessionCache cache) {
        this.store = store;
        this.connection = connection;
        this.cache = cache;
    }

    /** The columns of a procedure the session answers itself; it has none of its own. */
    public ColumnInfo[] describeSql(String data, String defaultValue, String category) throws Exception {
        return null;
    }

    /**
     * Runs a statement on the connection. Before it, an Expiring, Expired or NotFound session has
     * its session token dropped (kept as the previous one) and the connection opens the session
     * again: CredentialAuthenticator renews it with the master token while that is valid, else logs
     * in. A statement with a row of values is described first. A statement that fails runs once
     * more when the connection's ErrorPolicy says it is retryable, else the error goes to handleError.
     */
    public ResultSource executeStatement(StatementHandle statement, ColumnValueList binds, int option) throws Exception {
        Validity validity = checkValidity();
        if (validity == Validity.Expiring || validity == Validity.Expired || validity == Validity.NotFound) {
            this.store.setProperty("_persist_previous_sessiontoken", this.store.getProperty("_persist_sessiontoken"));
            this.store.setProperty("_persist_sessiontoken", "");
            this.connection.initializeSession();
        }
        try {
            return run(statement, binds, option);
        } catch (Exception e) {
            ErrorPolicy policy = (ErrorPolicy) this.connection;
            if (!policy.isRetryable(e)) {
                policy.handleError(e);
                throw e;
            }
            return run(statement, binds, option);
        }
    }

    private ResultSource run(StatementHandle statement, ColumnValueList binds, int option) throws Exception {
        if (binds != null) this.connection.getResultSet(statement);
        return this.connection.execute(statement, binds, option);
    }

    /**
     * NotFound without a persisted session token; Unknown for one whose age is not persisted (a
     * session handed in by a credentials token), else Valid.
     */
    protected Validity checkValidity() {
        if (StringUtils.isNullOrEmpty(this.store.getProperty("_persist_sessiontoken"))) return Validity.NotFound;
        return StringUtils.isNullOrEmpty(this.store.getProperty("_persist_credentials_timestamp"))
            || StringUtils.isNullOrEmpty(this.store.getProperty("_persist_mastervalidityinseconds")) ? Validity.Unknown : Validity.Valid;
    }

    /** Stand-in for the OAuth procedures: no identity provider is reached from here. */
    public static class OAuthProcedures
    {
        public ColumnInfo[] describeProcedure(String data, String defaultValue, String category) throws CoreException {
            throw refused(category);
        }

        public ResultSource executeProcedure(StatementHandle statement, ColumnValueList binds, int option) throws CoreException {
            throw refused("the OAuth procedure");
        }

        private static CoreException refused(String name) {
            return new CoreException("CoreException", name + " needs an OAuth identity provider, which this program does not reach; give the connection an OAuthAccessToken instead.");
        }
    }
}
