package SolnoFen;

/**
 * Stand-in for the hosting server's shared store: this program runs on its own, with no server
 * whose applications share plug-in tables, so there is no store.
 */
public class ServerContext
{
    public static ContextStore getContextStore() { return null; }
}
