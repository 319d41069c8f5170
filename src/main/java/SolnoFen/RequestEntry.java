package SolnoFen;

/** One file of a transfer held in memory: its name on the stage and its bytes. */
public class RequestEntry
{
    public final String name;
    public final ByteStreamBuffer buffer;

    public RequestEntry(String name, ByteStreamBuffer buffer) {
        this.name = name;
        this.buffer = buffer;
    }
}
