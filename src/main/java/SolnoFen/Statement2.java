package SolnoFen;

/** A part of a statement that a dialect parses and writes, such as an ALTER TABLE action. */
public abstract class Statement2 extends Expression2 {
}
