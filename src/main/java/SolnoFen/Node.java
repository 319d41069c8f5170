package SolnoFen;

/**
 * A node of a statement's column-resolution tree, as StatementVisitor receives it. Its members
 * come with the files that build and read it (column resolution over table metadata).
 */
public class Node {
}
