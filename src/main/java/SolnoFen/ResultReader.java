package SolnoFen;

/**
 * Told by a TaskExecutor what its workers do: a worker starts (submit), runs a handler
 * (runTask), finishes it (completeTask) or fails (onTaskFailed), is cancelled at shutdown
 * (cancel) and stops (finish).
 */
public interface ResultReader
{
    void submit(AsyncTask task);

    void cancel(AsyncTask task);

    void finish(AsyncTask task);

    void runTask(AsyncTask task, NamedHandler handler);

    void completeTask(AsyncTask task, NamedHandler handler);

    void onTaskFailed(AsyncTask task, NamedHandler handler, Exception error);
}
