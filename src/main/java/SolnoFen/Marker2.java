/*
 * Declares no members; implementing types carry only this type.
 */
package SolnoFen;

public interface Marker2 {
}
