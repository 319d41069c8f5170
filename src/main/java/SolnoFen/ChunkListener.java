package SolnoFen;

import java.util.Vector;

/**
 * Receives each row parsed from a result chunk, as a list of its cell values.
 */
public interface ChunkListener
{
    void addRow(Vector row) throws CoreException;
}
