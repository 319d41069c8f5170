package SolnoFen;

/** Receives the nodes of a syntax tree that accept it. */
public interface ExpressionVisitor {
    void visit(Object node) throws Exception;
}
