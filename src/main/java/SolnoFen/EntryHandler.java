/*
 * Declares callbacks for a stream of entries: named events with a size and last value, indexes,
 * indexed text and names, byte payloads with reference, name, type and flags, plain text, cleared
 * indexes, and long values with flags.
 */
package SolnoFen;

public interface EntryHandler
{
    public void notifyEvent(String name, int size, String lastValue);

    public void handleIndex(int id);
    
    public void handleIndexedText(int index, String v);

    public void handleIndexedName(int index, String v);

    public void handleBytes(byte[] b, String referenceId, String name, String dtd, boolean[] flags);

    public void handleText(String value);

    public void handleClear(int index);
    
    public void handleLong(int index, long value, int flags);
}
