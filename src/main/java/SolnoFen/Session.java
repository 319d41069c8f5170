package SolnoFen;

/**
 * An AMQP session as its links see it: its id and how many more transfers its outgoing window
 * allows.
 */
public class Session
{
    private final String id;
    private long outgoingWindow;

    public Session(String id, long outgoingWindow) {
        this.id = id;
        this.outgoingWindow = outgoingWindow;
    }

    public String getId() { return this.id; }
    public long getOutgoingWindow() { return this.outgoingWindow; }
    public void setOutgoingWindow(long outgoingWindow) { this.outgoingWindow = outgoingWindow; }
}
