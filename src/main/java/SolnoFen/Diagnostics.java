package SolnoFen;

/** Fixed diagnostics of the descriptor calls. */
public class Diagnostics
{
    public static final Diagnostic unsupportedField = new Diagnostic("HY091", 0, "Invalid descriptor field identifier", -1);
    /** SQL_NO_DATA: the record number is past the last record. */
    public static final Diagnostic missingRecord = new Diagnostic("", 0, "No data", 100);
}
