/*
 * Plain record of public row fields; the ints start at zero and the strings at null.
 */
package SolnoFen;

class RowSettings extends RecordBase {
  public int batchSize;
  public int flags;
  public int rowCount;
  public String name;
  public String label;
  public String value;
  
  public RowSettings() {
    super(2);
  }
}
