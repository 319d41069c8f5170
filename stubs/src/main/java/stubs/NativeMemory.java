package stubs;

// Stand-in for the JNI environment of the native ODBC driver that calls OdbcDispatch: native
// memory is direct ByteBuffers, each given an address here. allocate plays malloc; an address that
// was never allocated is an integer ODBC passes in a pointer argument, wrapped in an empty buffer
// that maps back to the same number.

import SolnoFen.JniEnv;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class NativeMemory implements JniEnv
{
    private final Map<Long, ByteBuffer> buffers = new HashMap<Long, ByteBuffer>();
    private final Map<ByteBuffer, Long> addresses = new IdentityHashMap<ByteBuffer, Long>();
    private long next = 0x10000;

    /** A zeroed block of native memory. */
    public synchronized ByteBuffer allocate(int size) {
        ByteBuffer b = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        register(this.next, b);
        this.next += (size + 15) & ~15L;
        return b;
    }

    /** A zero-terminated UTF-16 string, as a SQLWCHAR* argument. */
    public ByteBuffer wide(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
        ByteBuffer b = allocate(bytes.length + 2);
        b.put(0, bytes);
        return b;
    }

    /** The zero-terminated UTF-16 string in a buffer. */
    public static String readWide(ByteBuffer b) {
        int n = 0;
        while (n + 1 < b.capacity() && (b.get(n) != 0 || b.get(n + 1) != 0)) n += 2;
        byte[] bytes = new byte[n];
        b.get(0, bytes);
        return new String(bytes, StandardCharsets.UTF_16LE);
    }

    private void register(long address, ByteBuffer b) {
        this.buffers.put(address, b);
        this.addresses.put(b, address);
    }

    @Override
    public synchronized ByteBuffer NewDirectByteBuffer(long address) {
        ByteBuffer b = this.buffers.get(address);
        if (b == null) register(address, b = ByteBuffer.allocateDirect(0));
        return b;
    }

    @Override
    public synchronized long DirectByteBufferAddress(ByteBuffer buffer) {
        Long a = this.addresses.get(buffer);
        return a == null ? -1 : a;
    }

    public long addressOf(ByteBuffer buffer) {
        return DirectByteBufferAddress(buffer);
    }
}
