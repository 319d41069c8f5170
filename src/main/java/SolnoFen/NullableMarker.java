package SolnoFen;

/** A value marker standing for a value that may be NULL; the parser builds none yet. */
public class NullableMarker extends Expression {
}
