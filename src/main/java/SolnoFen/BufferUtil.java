package SolnoFen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Native memory access for the ODBC bridge. An integer value ODBC passes in a pointer argument
 * arrives as a buffer over that "address": readShort and readInt take the address itself.
 */
public class BufferUtil
{
    public static long pointerOf(ByteBuffer buffer, JniEnv env) {
        return buffer == null ? 0 : env.DirectByteBufferAddress(buffer);
    }

    public static short readShort(ByteBuffer value, JniEnv env) {
        return (short) pointerOf(value, env);
    }

    public static int readInt(ByteBuffer value, JniEnv env) {
        return (int) pointerOf(value, env);
    }

    public static void write(short value, ByteBuffer buffer, int offset) {
        if (buffer != null) buffer.order(ByteOrder.nativeOrder()).putShort(offset, value);
    }

    public static void write(int value, ByteBuffer buffer, int offset) {
        if (buffer != null) buffer.order(ByteOrder.nativeOrder()).putInt(offset, value);
    }

    public static void write(long value, ByteBuffer buffer, int offset) {
        if (buffer != null) buffer.order(ByteOrder.nativeOrder()).putLong(offset, value);
    }
}
