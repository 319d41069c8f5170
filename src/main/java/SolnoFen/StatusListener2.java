/*
 * Callback for status text with a numeric code and for progress amounts with a state.
 */
package SolnoFen;

public interface StatusListener2 {
	public void onStatusText(int code, String text);
	public void onProgress(long amount, int state);
}
