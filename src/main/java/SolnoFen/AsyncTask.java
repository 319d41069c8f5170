package SolnoFen;

/**
 * One worker thread of a TaskExecutor: it takes the handlers submitted, one at a time, until the
 * executor shuts down.
 */
public class AsyncTask extends Thread
{
    private final TaskExecutor executor;

    AsyncTask(TaskExecutor executor, String name) {
        super(name);
        this.executor = executor;
        setDaemon(true);
    }

    @Override
    public void run() {
        ResultReader reader = this.executor.getReader();
        reader.submit(this);
        try {
            NamedHandler handler;
            while ((handler = this.executor.take()) != null) {
                reader.runTask(this, handler);
                try {
                    handler.handle(this);
                    reader.completeTask(this, handler);
                } catch (Exception e) {
                    reader.onTaskFailed(this, handler, e);
                }
            }
        } finally {
            reader.finish(this);
        }
    }
}
