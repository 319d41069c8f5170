package SolnoFen;

import java.nio.ByteBuffer;

/**
 * The native side's JNI environment as the ODBC bridge uses it: native addresses wrapped in direct
 * buffers and back. An integer ODBC passes in a pointer argument arrives as such an address.
 */
public interface JniEnv
{
    ByteBuffer NewDirectByteBuffer(long address);

    long DirectByteBufferAddress(ByteBuffer buffer);
}
