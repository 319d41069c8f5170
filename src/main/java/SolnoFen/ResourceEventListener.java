/*
 * Callback for parsed resource data: properties and notes by namespace, status codes with messages
 * and flags, attributes, records, entries, ranges, raw blocks, location and depth.
 */
package SolnoFen;

public interface ResourceEventListener {

    void addProperty(String namespace, String name, String attrName, String prefix);

    void setStatus(int code);

    void setMessage(int code, String message);

    void setFlags(int code, int flags, boolean[] readOnly);

    void setAttribute(String name, String value);

    void setRecord(int index, String name, String value);

    void setNote(String namespace, String text);

    /**
     * Each resource arrives in one call with its path, size, etag, content type, owner, creation
     * date, and exists and folder flags.
     */
    void addResource(String localName, String namespace, String path, long size, String etag, String checkedInAs, String contentType, String ownerName, String createDate, boolean exists, boolean isFolder);

    void addEntry(int id, String name, String value, long length, String comment, String confidence, String reference);

    void setProperty(String name, String value);

    void setRange(int from, long to, long count, int total);

    void writeBlock(byte[] data, String tag, String content, String version, boolean[] options);

    void setLocation(String url);

    void setDepth(int depth);

    void writeEntry(int id, long size, int rec, byte[] data);
}
