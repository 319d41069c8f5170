package SolnoFen;

/**
 * Something that reads a result in pages and is told how far its reader has got.
 */
public interface ColumnSourceBase
{
    /** The number of rows read so far, as text. */
    void setPosition(String position);
}
