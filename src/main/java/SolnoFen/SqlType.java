package SolnoFen;

/** The kind of a literal value. */
public enum SqlType {
    NULL, STRING, NUMBER, BOOLEAN;

    /** A literal's type is its own kind. */
    public SqlType getKind() {
        return this;
    }
}
