package SolnoFen;

/** One diagnostic record: SQLSTATE, native error, message and the return code it gives. */
public class Diagnostic
{
    public final String sqlState;
    public final int nativeError;
    public final String message;
    public final int returnCode;

    public Diagnostic(String sqlState, int nativeError, String message, int returnCode) {
        this.sqlState = sqlState;
        this.nativeError = nativeError;
        this.message = message;
        this.returnCode = returnCode;
    }
}
