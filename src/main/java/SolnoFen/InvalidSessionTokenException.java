package SolnoFen;

/** The service's answer that the session token is not valid (code 390104). */
public class InvalidSessionTokenException extends InterruptedQueryException
{
    public InvalidSessionTokenException(String code, String message) {
        super(code, message);
    }
}
