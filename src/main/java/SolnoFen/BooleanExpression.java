package SolnoFen;

/** A condition: a comparison, AND/OR, NOT, IS NULL or IN. */
public abstract class BooleanExpression extends Expression2 {
}
