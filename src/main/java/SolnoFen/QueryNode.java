package SolnoFen;

/** A query block as a QueryNodeVisitor meets it. */
public interface QueryNode {
}
