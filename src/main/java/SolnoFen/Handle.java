package SolnoFen;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An ODBC handle (environment, connection, statement or descriptor): its diagnostics, the native
 * access and buffer converter it shares with its parent, and the diagnostic calls SQLError,
 * SQLGetDiagField and SQLGetDiagRec.
 */
public abstract class Handle
{
    private static int handles;

    protected JniEnv nativeAccess;
    protected BufferConverter converter = new BufferConverter();
    protected final List<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
    private final String name = getClass().getSimpleName() + "#" + (++handles);

    protected Handle(Handle parent) {
        if (parent != null) this.nativeAccess = parent.nativeAccess;
    }

    /** Writes an ODBC call to the core's log, when one is open. */
    public void trace(int level, String function, String format, Object[] args) {
        if (FileLogger.current != null)
            FileLogger.current.log(level, this.name, function + " " + MessageFormat.format(format, args));
    }

    public void setHandleInfo(int level, String function, String format, Object[] args) {
        trace(level, function, format, args);
    }

    /** A string argument: UTF-16, length in bytes or negative (SQL_NTS) for zero-terminated. */
    protected String text(ByteBuffer buffer, long length) {
        Holder<String> string = new Holder<String>();
        converter.readString(buffer, (int) length, 2, string, 0);
        return string.value;
    }

    public String getHandleName() {
        return this.name;
    }

    public void clearDiagnostics() {
        this.diagnostics.clear();
    }

    /** 0 for none; an error or warning is kept on the handle and gives its return code. */
    public int toReturnCode(Diagnostic diagnostic) {
        if (diagnostic == null) return 0;
        if (diagnostic.returnCode == -1 || diagnostic.returnCode == 1) this.diagnostics.add(diagnostic);
        return diagnostic.returnCode;
    }

    public int setError(Diagnostic diagnostic) {
        return toReturnCode(diagnostic);
    }

    public int finish() {
        clearDiagnostics();
        return 0;
    }

    /** SQLError: the oldest diagnostic, which is then removed; 100 when there is none. */
    public int getData(ByteBuffer sqlState, ByteBuffer nativeError, ByteBuffer message, short bufferLength, ByteBuffer textLength, int driver) {
        if (this.diagnostics.isEmpty()) return 100;
        int rc = setField((short) 1, sqlState, nativeError, message, bufferLength, textLength, driver);
        this.diagnostics.remove(0);
        return rc;
    }

    /** SQLGetDiagField: header fields 1 (return code) and 2 (count), record fields 4 (SQLSTATE), 5 (native error) and 6 (message). */
    public int setField(short recordNumber, short diagIdentifier, ByteBuffer info, short bufferLength, ByteBuffer stringLength, int driver) {
        if (diagIdentifier == 2) {
            BufferUtil.write(this.diagnostics.size(), info, 0);
            return 0;
        }
        if (diagIdentifier == 1) {
            BufferUtil.write((short) (this.diagnostics.isEmpty() ? 0 : this.diagnostics.get(this.diagnostics.size() - 1).returnCode), info, 0);
            return 0;
        }
        if (recordNumber < 1 || recordNumber > this.diagnostics.size()) return 100;
        Diagnostic d = this.diagnostics.get(recordNumber - 1);
        switch (diagIdentifier) {
            case 4: return converter.writeString(d.sqlState, info, bufferLength, stringLength, "short", 2, driver) == null ? 0 : 1;
            case 5: BufferUtil.write(d.nativeError, info, 0); return 0;
            case 6: return converter.writeString(d.message, info, bufferLength, stringLength, "short", 2, driver) == null ? 0 : 1;
            default: return -1;
        }
    }

    /** SQLGetDiagRec: SQLSTATE (5 characters and a zero), native error and message of one record. */
    public int setField(short recordNumber, ByteBuffer sqlState, ByteBuffer nativeError, ByteBuffer message, short bufferLength, ByteBuffer textLength, int driver) {
        if (recordNumber < 1 || recordNumber > this.diagnostics.size()) return 100;
        Diagnostic d = this.diagnostics.get(recordNumber - 1);
        converter.writeString(d.sqlState, sqlState, (short) 12, null, "short", 2, driver);
        BufferUtil.write(d.nativeError, nativeError, 0);
        return converter.writeString(d.message, message, bufferLength, textLength, "short", 2, driver) == null ? 0 : 1;
    }
}
