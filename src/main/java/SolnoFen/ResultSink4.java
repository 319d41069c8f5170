/*
 * Declares the callbacks that receive a result: field names, types and sizes, field values, raw
 * row buffers, a status string and the row count.
 */
package SolnoFen;

public interface ResultSink4
{
   public void addField(String name, int type, String extra);
   public void setFieldCount(int count);
   public void setFieldName(int index, String name);
   public void setFieldType(String desc);
   public void setFieldValue(int index, String value);
   public void addRawRow(byte[] rowBuffer, String fieldIndex, String fieldLength, String mask, boolean[] status);
   public void setStatus(String someStatus);
   public void setRowCount(int count);
   public void setFieldSize(int index, long size, int max);
}
