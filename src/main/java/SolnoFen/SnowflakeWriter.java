package SolnoFen;

/**
 * The SQL writer for the statements built on this side (Snowflake), with helpers that write names
 * always quoted: a table as "db"."schema"."name" (the parts it has) and a column list.
 */
public class SnowflakeWriter extends Dialect
{
    public SnowflakeWriter() {
        super(new SnowflakeDialect());
    }

    /** Quotes names, doubling the quotes inside them. */
    public Database getQuoter() {
        return new Database("Snowflake", "\"", "\"", "?") {
            @Override
            public String quote(String name) { return super.quote(name.replace("\"", "\"\"")); }
        };
    }

    public String formatTableName(FromSource table) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {table.getCatalog(), table.getSchema(), table.getName()})
            if (!StringUtils.isEmpty(part))
                sb.append(sb.length() > 0 ? "." : "").append(getQuoter().quote(part));
        return sb.toString();
    }

    public String formatColumnList(ExpressionList columns) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++)
            sb.append(i > 0 ? ", " : "").append(getQuoter().quote(((Expression) columns.get(i)).getName()));
        return sb.toString();
    }
}
