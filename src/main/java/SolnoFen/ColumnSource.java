/*
 * Adds no members to ColumnSourceBase; implementing it only marks a type.
 */
package SolnoFen;

public interface ColumnSource extends ColumnSourceBase
{
}
