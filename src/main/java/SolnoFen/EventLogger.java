/*
 * Listener contract for logging callbacks: leveled messages and events, warnings and errors by
 * code, details, raw packet dumps, counters and metrics, and a flush.
 */
package SolnoFen;

import java.util.EventListener;

public abstract interface EventLogger extends EventListener
{
  public abstract void logMessage(int level, String message);
  
  public abstract void logEvent(String source, int level, String message);
  
  public abstract void logWarning(int code, String message);
  
  public abstract void logError(int code, String message);
  
  public abstract void flush();
  
  public abstract void logDetail(int level, String message, String detail);
  
  /**
   * Each packet call carries the data, its stated length, the traffic direction and whether it was
   * truncated.
   */
  public abstract void logPacket(int level, String message, int length, byte[] data, boolean incoming, boolean truncated);
  
  public abstract void logCounter(String name, int value, int total);
  
  public abstract void logCount(String name, int count);
  
  public abstract void logMetrics(int count, int size, int elapsed, int total);
  
  public abstract void logPacketAlt(int level, String message, int length, byte[] data, boolean incoming, boolean truncated);
}
