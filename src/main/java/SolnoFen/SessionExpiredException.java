package SolnoFen;

/** The service's answer that the session has expired (codes 390110 to 390115). */
public class SessionExpiredException extends InterruptedQueryException
{
    public SessionExpiredException(String code, String message) {
        super(code, message);
    }
}
