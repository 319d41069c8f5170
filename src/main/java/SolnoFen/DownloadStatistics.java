package SolnoFen;

/**
 * The figures of a chunk queue's downloads; ChunkQueue hands it out with getStatistics.
 */
public class DownloadStatistics
{
    private int pages;
    private long rows;

    /** Counts a page the reader took. */
    public synchronized void add(ResultGrid page) {
        this.pages++;
        this.rows += page.getRowCount();
    }

    public synchronized int getPageCount() { return this.pages; }
    public synchronized long getRowCount() { return this.rows; }
}
