package SolnoFen;

/**
 * How the SQL writer writes: DEFAULT, as the dialect writes it; PARAMETERS, the same, asked for
 * where the parameter names written are read back (Dialect.getBindNames); NATIVE, the same, asked
 * for where the text goes to the service as it is.
 */
public enum SqlOptions
{
    DEFAULT,
    PARAMETERS,
    NATIVE
}
