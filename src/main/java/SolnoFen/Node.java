package SolnoFen;

/**
 * A node of a statement's column-resolution tree, as StatementVisitor receives it. Its members
 * come with the files that build and read it (column resolution over table metadata).
 */
public class Node {
    private ParameterResolver resolver;

    public Node() {
    }

    /** Resolves columns against the table of the resolver's statement. */
    public Node(ParameterResolver resolver) {
        this.resolver = resolver;
    }

    /** The table column the expression names (as the service describes it), or null. */
    public ColumnMetaImpl resolveColumn(Expression column) throws Exception {
        ColumnDef def = this.resolver.getColumns().getColumn(column.getName());
        return def == null ? null : ColumnMetaImpl.create(0, def.getName(), column.getName(), def.getTypeName(), def.getSqlType(), def);
    }
}
