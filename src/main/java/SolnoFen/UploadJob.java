package SolnoFen;

import java.util.Hashtable;

/** One upload part running on a thread of its own; the rows it commits go to the throttler. */
public class UploadJob
{
    private boolean done;
    private CoreException error;

    /** Starts the task with its parameters; with async false it runs before this returns. */
    public static UploadJob start(final CommandExecutor request, final Operation task, final JsonNode params, Hashtable properties, final UploadThrottler throttler, boolean async) {
        final UploadJob job = new UploadJob();
        Runnable run = () -> {
            CoreException error = null;
            try {
                request.execute(task, params, throttler);
            } catch (CoreException e) {
                error = e;
            } catch (RuntimeException e) {
                error = new CoreException("CoreException", StringUtils.getMessage(e), e);
            }
            job.finish(error);
        };
        if (!async) {
            run.run();
            return job;
        }
        Thread thread = new Thread(run, "upload-part");
        thread.setDaemon(true);
        thread.start();
        return job;
    }

    public synchronized boolean isDone() {
        return this.done;
    }

    public synchronized void finish(CoreException error) {
        this.done = true;
        this.error = error;
    }

    public synchronized CoreException getError() {
        return this.error;
    }
}
