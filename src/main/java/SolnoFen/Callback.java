/*
 * Declares one callback that receives a method name and an exception string.
 */
package SolnoFen;

interface Callback {
	public void accept(final String methodName, final String exceptionString);
}
