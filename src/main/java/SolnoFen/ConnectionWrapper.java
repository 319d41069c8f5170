package SolnoFen;

/**
 * A connection that gives the session it runs in.
 */
public interface ConnectionWrapper
{
    Object getSession();
}
