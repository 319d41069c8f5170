package SolnoFen;

/**
 * Helpers for key text and key component bytes.
 */
public class KeyFormatUtil
{
    /** XML key text (<DSAKeyValue>...) rather than PEM. */
    public static boolean isXmlKey(String keyText) {
        return keyText.trim().startsWith("<");
    }

    /** Drops the leading zero bytes of a component held in the buffer. */
    public static void normalizeBuffer(TextHolder buffer) {
        buffer.setBytes(trimLeadingZeros(buffer.getBytes()));
    }

    static byte[] trimLeadingZeros(byte[] value) {
        int i = 0;
        while (i < value.length - 1 && value[i] == 0) i++;
        return ByteSlicer.slice(value, i, value.length - i);
    }
}
