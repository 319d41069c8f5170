package SolnoFen;

/**
 * How the SQL writer writes: DEFAULT, as the dialect writes it.
 */
public enum SqlOptions
{
    DEFAULT
}
