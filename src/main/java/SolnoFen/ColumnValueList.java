package SolnoFen;

import java.util.ArrayList;

/**
 * The values bound to a statement's parameters, in order.
 */
public class ColumnValueList extends ArrayList<ColumnValue>
{
}
