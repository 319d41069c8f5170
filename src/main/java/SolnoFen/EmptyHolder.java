/*
 * Declares a public class with no fields, methods or constructors.
 */
package SolnoFen;

public class EmptyHolder {
}
