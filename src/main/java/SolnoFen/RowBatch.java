package SolnoFen;

import java.util.HashMap;
import java.util.Vector;

/**
 * One row's values with the map from column names to their positions.
 */
public class RowBatch
{
    public final boolean editable;
    public final HashMap columnIndexes;
    public final Vector values;
    public final Object source;

    public RowBatch(boolean editable, HashMap columnIndexes, Vector values, Object source) {
        this.editable = editable;
        this.columnIndexes = columnIndexes;
        this.values = values;
        this.source = source;
    }
}
