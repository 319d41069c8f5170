package SolnoFen;

/**
 * Writes a syntax tree as the SQL the service runs (the Snowflake dialect).
 */
public class SqlRenderer extends Dialect
{
    public SqlRenderer() {
        super(new SnowflakeDialect());
    }
}
