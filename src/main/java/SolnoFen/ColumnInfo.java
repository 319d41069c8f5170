/*
 * Plain holder for one column's name, type code, precision, scale and nullability, kept in public
 * mutable fields.
 */
package SolnoFen;

public class ColumnInfo {

   public String name;
   public int type;
   public int precision;
   public int scale;
   public int nullable;

}
