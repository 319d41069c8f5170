package SolnoFen;

/**
 * Settings of a connection that a command asks for by name: Dialect, the SQL writer its statements
 * are written for; SupportSchemaOnlyQuery, whether the connection itself answers a schema-only query.
 */
public enum ProviderOption
{
    Dialect, SupportSchemaOnlyQuery
}
