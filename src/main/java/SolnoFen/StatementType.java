package SolnoFen;

/** What kind of statement a text is. UNKNOWN is a statement the parser does not know (sent as is). */
public enum StatementType {
    SELECT, INSERT, UPDATE, DELETE, MERGE, CALL, EXEC, SP, CREATE, ALTER, DROP, COMMIT, PUT, GET, STAGE, UNKNOWN
}
