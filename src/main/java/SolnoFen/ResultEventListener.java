package SolnoFen;

/**
 * Receives the characters ResponseStreamWriter decodes from a response body.
 */
public interface ResultEventListener
{
    void onChars(char[] buffer, int offset, int length) throws Exception;
}
