package SolnoFen;

/** An error the client reports as the server would. */
public class SnowflakeSQLException extends Exception {

    private int errorCode;

    public SnowflakeSQLException(String message) {
        super(message);
    }

    /** An error the service answered with, under its code (such as 2003 for a missing object). */
    public SnowflakeSQLException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return this.errorCode; }
}
