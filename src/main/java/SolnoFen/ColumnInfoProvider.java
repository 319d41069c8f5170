/*
 * Reports a result's column names and whether it has any rows.
 */
package SolnoFen;

public interface ColumnInfoProvider {
   String[] getColumnNames();

   boolean hasRows();
}
