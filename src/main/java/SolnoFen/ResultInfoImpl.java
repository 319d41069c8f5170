/*
 * Keeps a column description and a constant in final fields, and hands each back unchanged through
 * its getter.
 */
package SolnoFen;

/** An ArgInfo holding its column and constant. */
public class ResultInfoImpl implements ArgInfo
{
    private final ColumnMetaImpl meta;
    private final TypedValue constant;

    public ResultInfoImpl(ColumnMetaImpl meta, TypedValue constant) {
        this.meta = meta;
        this.constant = constant;
    }

    public ColumnMetaImpl getMeta() { return meta; }
    public TypedValue getConstant() { return constant; }
}
