package SolnoFen;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Writes attribute values and strings into application buffers and reads strings from them.
 * Strings are UTF-16 (SQLWCHAR, charSize 2) or UTF-8 (charSize 1); a string too long for the buffer
 * is cut and gives the 01004 warning. The length goes to lengthBuffer as an SQLLEN ("long"), an SQLINTEGER ("int")
 * or an SQLSMALLINT, in bytes.
 */
public class BufferConverter
{
    public static final int SQL_NTS = -3;

    public Diagnostic writeValue(AttributeValue field, ByteBuffer value, short bufferLength, ByteBuffer lengthBuffer, String lengthType, int driver) {
        switch (field.type) {
            case AVT_String:
                return writeString((String) field.value, value, bufferLength, lengthBuffer, lengthType, 2, driver);
            case AVT_Short:
                BufferUtil.write(((Number) field.value).shortValue(), value, 0);
                writeLength(2, lengthBuffer, lengthType);
                return null;
            case AVT_Long:
                BufferUtil.write(((Number) field.value).intValue(), value, 0);
                writeLength(4, lengthBuffer, lengthType);
                return null;
            default:
                BufferUtil.write(((Number) field.value).longValue(), value, 0);
                writeLength(8, lengthBuffer, lengthType);
                return null;
        }
    }

    public Diagnostic writeString(String text, ByteBuffer value, short bufferLength, ByteBuffer lengthBuffer, String lengthType, int charSize, int driver) {
        byte[] bytes = (text == null ? "" : text).getBytes(charset(charSize));
        writeLength(bytes.length, lengthBuffer, lengthType);
        if (value == null) return null;
        int room = Math.max(0, Math.min(bufferLength, value.capacity()) - charSize);
        int n = Math.min(bytes.length, room - room % charSize);
        for (int i = 0; i < n; i++) value.put(i, bytes[i]);
        if (n + charSize <= value.capacity()) for (int i = 0; i < charSize; i++) value.put(n + i, (byte) 0);
        return n < bytes.length ? ErrorCodes.TRUNCATED.toErrorCode("String data, right truncated") : null;
    }

    /** length in bytes, or SQL_NTS (or any negative length) for a string ended by a zero character. */
    public Diagnostic readString(ByteBuffer value, int length, int charSize, Holder<String> string, int driver) {
        if (value == null) {
            string.value = null;
            return null;
        }
        int n = length;
        if (n < 0) {
            n = 0;
            while (n + charSize <= value.capacity() && !zeroAt(value, n, charSize)) n += charSize;
        }
        byte[] bytes = new byte[Math.min(n, value.capacity())];
        for (int i = 0; i < bytes.length; i++) bytes[i] = value.get(i);
        string.value = new String(bytes, charset(charSize));
        return null;
    }

    private static boolean zeroAt(ByteBuffer value, int at, int charSize) {
        for (int i = 0; i < charSize; i++) if (value.get(at + i) != 0) return false;
        return true;
    }

    private static Charset charset(int charSize) {
        return charSize == 2 ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
    }

    /** A length buffer smaller than the type asked for (SQLColAttribute's SQLSMALLINT) takes an SQLSMALLINT. */
    private static void writeLength(int length, ByteBuffer lengthBuffer, String lengthType) {
        if (lengthBuffer != null && lengthBuffer.capacity() < 4) BufferUtil.write((short) length, lengthBuffer, 0);
        else if ("long".equals(lengthType)) BufferUtil.write((long) length, lengthBuffer, 0);
        else if ("int".equals(lengthType)) BufferUtil.write(length, lengthBuffer, 0);
        else BufferUtil.write((short) length, lengthBuffer, 0);
    }
}
