/*
 * Declares three callbacks whose parameters carry only positions and types, so implementers and
 * callers must agree on argument order; it inherits no methods from EventListener.
 */
package SolnoFen;

import java.util.EventListener;

/**
 * Adds declaration, column-flag and record callbacks to EventListener.
 */
public interface RecordWriter extends EventListener
{
    public void onDeclarationItem(final String p0, final String p1, final String p2, final int p3, final String p4, final String p5);

    public void onColumnFlags(final int p0, final int p1, final boolean[] p2);
    
    public void writeRecord(final String p0, final String p1, final String p2, final String p3, final int p4, final String p5, final String p6, final long p7, final String p8, final boolean p9);
}
