package SolnoFen;

/** The kind of a literal value. */
public enum SqlType {
    NULL, STRING, NUMBER, BOOLEAN
}
