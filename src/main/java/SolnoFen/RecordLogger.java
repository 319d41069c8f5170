/*
 * Logging contract for named records: numbers and text keyed by source and name, with update and
 * end variants, plus status codes, pairs, plain messages, full records and a flush.
 */
package SolnoFen;

public abstract interface RecordLogger
{
  public abstract void logNumber(String source, String name, int value, String detail);
  
  public abstract void logText(String source, String name, String value);
  
  public abstract void flush();
  
  public abstract void logNumberUpdate(String source, String name, int value, String detail);
  
  public abstract void logStatus(int code, String message);
  
  public abstract void logPair(String name, String value);
  
  public abstract void logEntry(String source, String name, String value, String detail);
  
  public abstract void logTextUpdate(String source, String name, String value);
  
  public abstract void logTextEnd(String source, String name, String value);
  
  public abstract void logMessage(String message);
  
  public abstract void logEntryUpdate(String source, String name, String value, String detail);
  
  /**
   * The fullest entry point, carrying code, source, position, name, type, value, detail and length
   * in one call.
   */
  public abstract void logRecord(int code, String source, int position, String name, String type, String value, String detail, int length);
}
