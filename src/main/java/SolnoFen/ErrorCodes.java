/*
 * Defines a fixed set of ODBC error classes, each pairing an SQLSTATE with the return code its
 * diagnostics carry. The private constructor means only these constants exist. toErrorCode adds a
 * caller's detail text to make a Diagnostic.
 */
package SolnoFen;

/** ODBC error classes; each makes a diagnostic with its SQLSTATE and a message. */
public class ErrorCodes
{
    /**
     * Every class but TRUNCATED returns -1 (SQL_ERROR); TRUNCATED returns 1
     * (SQL_SUCCESS_WITH_INFO), a warning.
     */
    public static final ErrorCodes GENERAL_ERROR = new ErrorCodes("HY000", -1);
    public static final ErrorCodes NOT_IMPLEMENTED = new ErrorCodes("HYC00", -1);
    public static final ErrorCodes SEQUENCE_ERROR = new ErrorCodes("HY010", -1);
    public static final ErrorCodes INVALID_INDEX = new ErrorCodes("07009", -1);
    public static final ErrorCodes INVALID_CURSOR_STATE = new ErrorCodes("24000", -1);
    public static final ErrorCodes RESTRICTED_TYPE = new ErrorCodes("07006", -1);
    public static final ErrorCodes INVALID_ATTRIBUTE = new ErrorCodes("HY092", -1);
    public static final ErrorCodes CONNECTION_FAILED = new ErrorCodes("08001", -1);
    public static final ErrorCodes SYNTAX_ERROR = new ErrorCodes("42000", -1);
    public static final ErrorCodes INVALID_INFO_TYPE = new ErrorCodes("HY096", -1);
    public static final ErrorCodes TRUNCATED = new ErrorCodes("01004", 1);

    private final String sqlState;
    private final int returnCode;

    private ErrorCodes(String sqlState, int returnCode) {
        this.sqlState = sqlState;
        this.returnCode = returnCode;
    }

    public Diagnostic toErrorCode(String detail) {
        // The native error number is always 0.
        return new Diagnostic(this.sqlState, 0, detail, this.returnCode);
    }
}
