package SolnoFen;

/** An error the client reports as the server would. */
public class SnowflakeSQLException extends Exception {

    public SnowflakeSQLException(String message) {
        super(message);
    }
}
