package SolnoFen;

import java.util.Vector;

/**
 * Receives each row parsed from a result chunk, as a list of its cell values.
 */
public interface ChunkListener
{
    void onRow(Vector row) throws CoreException;
}
