package SolnoFen;

/** The kind of an ALTER TABLE action. */
public enum ActionType {
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN
}
