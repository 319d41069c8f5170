/*
 * Base for expressions that name a table and a column. It adds a helper that strips one pair of
 * surrounding single quotes from a name.
 */
package SolnoFen;

abstract class QuotedNameExpression extends BaseExpression {
    public QuotedNameExpression(BaseDialect dialect) {
        super(dialect);
    }

    @Override
    public abstract void accept(ExpressionVisitor visitor) throws Exception;

    @Override
    public abstract Object clone();

    public abstract String getTableName();

    public abstract String getColumnName();

    public String unquote(String name) {
        if(StringUtils.isEmpty(name)) {
            return name;
        } else {
            char QUOTE = 39;
            // 'abc' becomes abc. A lone quote, or a name quoted on one side only, is returned
            // unchanged, and null or empty input is returned as given.
            return name.length() > 1 && name.charAt(0) == QUOTE && name.charAt(name.length() - 1) == QUOTE?name.substring(1, name.length() - 1):name;
        }
    }
}
