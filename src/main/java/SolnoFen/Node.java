package SolnoFen;

/**
 * A node of a statement's column-resolution tree, as StatementVisitor receives it. Its members
 * come with the files that build and read it (column resolution over table metadata).
 */
public class Node {
    private ColumnResolver resolver;

    public Node() { }

    /** The node over a joined query's tables, its columns resolved by resolver. */
    public Node(ColumnResolver resolver) {
        this.resolver = resolver;
    }

    public java.util.List getColumns() throws Exception {
        return this.resolver == null ? new java.util.ArrayList() : this.resolver.getColumns();
    }
}
