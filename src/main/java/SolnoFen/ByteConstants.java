package SolnoFen;

/**
 * Byte constants of the text protocols: CR, LF, the CRLF line end, and the empty array.
 */
public class ByteConstants
{
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] CR = {13};
    public static final byte[] LF = {10};
    public static final byte[] NEWLINE = {13, 10};
}
