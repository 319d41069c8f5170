/*
 * Accepts log messages by numeric code, by source and level, or by source.
 */
package SolnoFen;

public interface MessageSink2 {
   void logCoded(int code, String message);

   void logWithLevel(String source, String message, int level);

   void logMessage(String source, String message);
}
