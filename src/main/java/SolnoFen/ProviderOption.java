package SolnoFen;

/** Settings of a connection that a command asks for by name: Dialect, the SQL writer its statements are written for. */
public enum ProviderOption
{
    Dialect
}
