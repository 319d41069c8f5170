/*
 * Callback receiving two int values, a key and a length.
 */
package SolnoFen;

interface IntCallback {
	void accept(int key, int len);
}
