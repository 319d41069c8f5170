package SolnoFen;

/** A connection context made on this side (not logged in anywhere), holding the properties set on it. */
public class BasicConnection extends Connection2
{
    private final String description;

    public BasicConnection(String description) {
        super(new ChunkRow());
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
