/*
 * Adds no members to MessageSink, only another name for it.
 */
package SolnoFen;

public interface Protocol extends MessageSink {
}
