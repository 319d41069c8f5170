package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/** The columns ColumnResolver.visit found in an expression. */
public class ColumnCollector
{
    public final List<ColumnMetaImpl> columns = new ArrayList<ColumnMetaImpl>();
}
