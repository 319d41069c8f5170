/*
 * Exposes a value and whether it is null, without a setter.
 */
package SolnoFen;

interface ValueHolder {
	boolean isNull();
	Object getValue();
}
