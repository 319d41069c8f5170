package SolnoFen;

/**
 * The receiver of the calls a DeferredCall holds back; syncRoot is the lock they are replayed
 * under, and waiters on it are woken after each replay.
 */
abstract class DeferredTarget
{
    public Object syncRoot = new Object();

    abstract void putInts(int index, int offset, int length, int size);

    abstract void setBytes(int index, String text, int count, byte[] data, boolean flag1, boolean flag2);

    abstract void setChars(String name, int pos, int size);

    abstract void setObject(String key, int size);

    abstract void setBytesUpdate(int index, String text, int count, byte[] data, boolean flag1, boolean flag2);
}
