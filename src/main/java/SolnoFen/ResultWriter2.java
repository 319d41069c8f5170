/*
 * Declares writer callbacks for labelled, titled and keyed values, blobs and indexed byte chunks,
 * plus flush and close. Nothing here fixes the order of calls.
 */
package SolnoFen;

public interface ResultWriter2 {
   public void setEntry(String name, int rowIndex, String columnName);

   public void setLabel(int columnIndex, String value);

   public void flush();

   public void setTitle(int columnIndex, String value);

   public void setPair(int columnIndex, String type, String value);

   public void writeBlob(byte[] keyname, String head,
         String foot, String value, boolean[] blob);

   public void write(String keyname);

   public void close();

   public void writeChunk(long chunkIndex, byte[] chunk);

   public void setFlag(boolean dirtyField);

   public void setFlags(boolean[] flags);

   public void setValueAt(int labelIndex, String rowIndex);
}
