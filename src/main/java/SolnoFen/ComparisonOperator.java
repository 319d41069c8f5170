package SolnoFen;

/** The operator of a comparison and the SQL it is written as. */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_EQUAL("<="), GREATER(">"), GREATER_EQUAL(">="), LIKE("LIKE"), NOT_LIKE("NOT LIKE");

    private final String sql;

    ComparisonOperator(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    /** The operator written as text, or null. != is taken as <>. */
    public static ComparisonOperator fromSql(String text) {
        if ("!=".equals(text))
            return NOT_EQUAL;
        for (ComparisonOperator op : values())
            if (op.sql.equals(text))
                return op;
        return null;
    }
}
