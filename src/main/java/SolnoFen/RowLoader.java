package SolnoFen;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Keeps the rows a JsonChunkParser reads from a chunk, each a copy of its cells.
 */
public class RowLoader implements ChunkListener
{
    private final List<Vector> rows = new ArrayList<Vector>();

    @Override
    public void onRow(Vector row) {
        this.rows.add(new Vector(row));
    }

    public List<Vector> getRows() {
        return this.rows;
    }
}
