/*
 * Adds no members of its own to ResultSink4.
 */
package SolnoFen;

public interface NamedExtension extends ResultSink4  {
}
