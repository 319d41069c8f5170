package SolnoFen;

/**
 * Callback which receives a size.
 */
interface SizeListener {
    /**
     * A long, so sizes beyond the int range pass through unchanged.
     */
    void onSize(long size);
}
