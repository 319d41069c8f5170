package SolnoFen;

/** The download of a paged read, kept in the request's state store under the request's key. */
public class CursorHolder
{
    public ChunkTask cursor;
}
