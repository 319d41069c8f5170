/*
 * A ValuePair whose constructor passes both values to the parent and then sets its state to 1.
 */
package SolnoFen;

public class WrappedPair extends ValuePair {
	public WrappedPair(Object current, Object reflimit) {
		super(current, reflimit);
		setState(1);
	}
}
