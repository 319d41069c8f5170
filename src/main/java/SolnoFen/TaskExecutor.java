package SolnoFen;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the handlers submitted to it on a fixed number of worker threads (AsyncTask), telling the
 * reader given what each worker does.
 */
public class TaskExecutor
{
    private final ResultReader reader;
    private final LinkedBlockingQueue<NamedHandler> queue = new LinkedBlockingQueue<NamedHandler>();
    private final AsyncTask[] workers;
    private volatile boolean stopped;

    public TaskExecutor(ResultReader reader, int threads) {
        this.reader = reader;
        this.workers = new AsyncTask[Math.max(1, threads)];
        for (int i = 0; i < this.workers.length; i++) {
            this.workers[i] = new AsyncTask(this, "TaskExecutor-" + i);
            this.workers[i].start();
        }
    }

    ResultReader getReader() { return this.reader; }

    public void submit(NamedHandler handler) {
        this.queue.add(handler);
    }

    /** The next handler, or null once shut down. */
    NamedHandler take() {
        try {
            NamedHandler handler = null;
            while (!this.stopped && (handler = this.queue.poll(20, TimeUnit.MILLISECONDS)) == null) { }
            return this.stopped ? null : handler;
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Stops the workers; those running a handler are interrupted. */
    public void shutdown() {
        this.stopped = true;
        this.queue.clear();
        for (AsyncTask worker : this.workers) {
            this.reader.cancel(worker);
            worker.interrupt();
        }
    }
}
