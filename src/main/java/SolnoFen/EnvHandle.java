/*
 * Keeps the environment's integer attributes in a map seeded with defaults, and the connections
 * opened under it. Each public call clears the handle's diagnostics first, then returns 0 on
 * success or the return code of the diagnostic it raised. setAttribute passes a completion type on
 * to every connection, and finish refuses while any connection is still listed.
 */
package SolnoFen;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ODBC environment handle: its attributes and its connections. */
public class EnvHandle extends Handle
{
    /** SQL_ATTR_ODBC_VERSION 200 (3), SQL_ATTR_CONNECTION_POOLING 201, SQL_ATTR_CP_MATCH 202, SQL_ATTR_OUTPUT_NTS 10001 (true). */
    private final Map<Integer, Integer> attributes = new HashMap<Integer, Integer>(Map.of(200, 3, 201, 0, 202, 0, 10001, 1));
    final List<ConnHandle> connections = new ArrayList<ConnHandle>();

    public EnvHandle(JniEnv jniEnv) {
        super(null);
        this.nativeAccess = jniEnv;
    }

    /** SQLEndTran on the environment: commits (0) or rolls back (1) on each connection. */
    public int setAttribute(short completionType) {
        clearDiagnostics();
        int rc = 0;
        // Iterating over a copy keeps the loop valid if a connection's call changes the list.
        for (ConnHandle c : new ArrayList<ConnHandle>(this.connections)) {
            int r = c.setAttribute(completionType);
            // A failure copies that connection's diagnostics and the loop goes on, so rc holds the
            // last failing code: with results 0, -1, 0 the call returns -1.
            if (r != 0) {
                this.diagnostics.addAll(c.diagnostics);
                rc = r;
            }
        }
        return rc;
    }

    /** SQLGetEnvAttr. */
    public int setField(int attribute, ByteBuffer value, int bufferLength, ByteBuffer stringLength) {
        clearDiagnostics();
        // Only the four seeded keys are found; any other attribute gives HY092.
        Integer v = this.attributes.get(attribute);
        if (v == null) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        BufferUtil.write((int) v, value, 0);
        // The length is always 4, the size of the int written.
        BufferUtil.write(4, stringLength, 0);
        return 0;
    }

    /** SQLSetEnvAttr: the value is the integer passed as the pointer. */
    public int bindParameter(int attribute, ByteBuffer value, int stringLength) {
        clearDiagnostics();
        // Only keys already in the map can be set, so no new attribute is ever added.
        if (!this.attributes.containsKey(attribute)) return toReturnCode(ErrorCodes.INVALID_ATTRIBUTE.toErrorCode("Invalid attribute " + attribute));
        this.attributes.put(attribute, BufferUtil.readInt(value, this.nativeAccess));
        return 0;
    }

    @Override
    public int finish() {
        if (!this.connections.isEmpty()) return toReturnCode(ErrorCodes.SEQUENCE_ERROR.toErrorCode("The environment still has connections."));
        return super.finish();
    }
}
