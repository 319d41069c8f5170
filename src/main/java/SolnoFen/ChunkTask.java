package SolnoFen;

/**
 * A download running beside its reader (CommandRequest.startTask): each page the download hands
 * on (it commits a row a page) makes the task ready; the reader acknowledges the page it takes.
 * resume waits, up to the timeout, for the next page or the download's end.
 */
public class ChunkTask implements RowSink
{
    private int pages;
    private boolean done;
    private CoreException error;
    private int mode;
    private int timeout = 60;

    /** 1: the pages are read as they come, while the download goes on. */
    public void setMode(int mode) { this.mode = mode; }

    /** Seconds resume waits for a page. */
    public void setTimeout(int seconds) { this.timeout = seconds; }

    @Override
    public synchronized void addRow(JsonNode row) {
        this.pages++;
        notifyAll();
    }

    synchronized void finish(CoreException error) {
        this.done = true;
        this.error = error;
        notifyAll();
    }

    /** A page waits to be read; a download that failed with none left throws its error. */
    public synchronized boolean isReady() throws CoreException {
        if (this.pages == 0 && this.error != null) throw this.error;
        return this.pages > 0;
    }

    public synchronized void acknowledge() { this.pages--; }

    /** True once the download ended and every page it handed on was read. */
    public synchronized boolean isDone() { return this.done && this.pages == 0 && this.error == null; }

    public synchronized void resume() throws CoreException {
        long end = System.currentTimeMillis() + this.timeout * 1000L;
        try {
            while (this.pages == 0 && !this.done) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new CoreException("CoreException", "Timed out waiting for the next page of results.");
                wait(left);
            }
        } catch (InterruptedException e) {
            throw new CoreException("CoreException", "Interrupted while waiting for results.", e);
        }
        if (this.pages == 0 && this.error != null) throw this.error;
    }
}
