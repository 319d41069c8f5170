package SolnoFen;

/**
 * One message of an Arrow stream: its header, and the offset and length of its body.
 */
public class StreamItem
{
    private final ItemHeader header;
    private final long offset;
    private final long length;

    StreamItem(ItemHeader header, long offset, long length) {
        this.header = header;
        this.offset = offset;
        this.length = length;
    }

    public ItemHeader header() { return this.header; }
    public long offset() { return this.offset; }
    public long length() { return this.length; }
}
