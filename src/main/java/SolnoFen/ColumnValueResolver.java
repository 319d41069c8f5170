/*
 * Finds the position of an expression in a key list and returns the ColumnInfo at the same index
 * in a parallel array, or null when the key is not in the list.
 */
package SolnoFen;

class ColumnValueResolver extends ValueResolver {
    private ColumnInfo[] values;
    private ExpressionList<Expression> keys;

    public ColumnValueResolver(ExpressionList<Expression> keys, ColumnInfo[] values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public ColumnInfo resolve(FromSource source, Expression key) throws Exception {
        int index = this.keys.indexOf(key);
        return index > -1? this.values[index] : null;
    }
}
