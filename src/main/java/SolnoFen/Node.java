package SolnoFen;

/**
 * A node of a statement's column-resolution tree, as StatementVisitor receives it. Its members
 * come with the files that build and read it (column resolution over table metadata).
 */
public class Node {
    private ColumnResolver resolver;
    private ParameterResolver parameters;

    public Node() { }

    /** The node over a joined query's tables, its columns resolved by resolver. */
    public Node(ColumnResolver resolver) {
        this.resolver = resolver;
    }

    /** Resolves columns against the table of the resolver's statement. */
    public Node(ParameterResolver parameters) {
        this.parameters = parameters;
    }

    public java.util.List getColumns() throws Exception {
        return this.resolver == null ? new java.util.ArrayList() : this.resolver.getColumns();
    }

    /** The table column the expression names (as the service describes it), or null. */
    public ColumnMetaImpl resolveColumn(Expression column) throws Exception {
        ColumnDef def = this.parameters.getColumns().getColumn(column.getName());
        return def == null ? null : ColumnMetaImpl.create(0, def.getName(), column.getName(), def.getTypeName(), def.getSqlType(), def);
    }
}
