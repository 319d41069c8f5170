/*
 * Contract for any object that can supply its column definitions as an array.
 */
package SolnoFen;

public abstract interface ColumnProvider
{
  public abstract ColumnDef[] getColumns();
}
