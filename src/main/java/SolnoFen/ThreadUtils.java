package SolnoFen;

/**
 * Waits on and wakes a monitor the caller holds. An interrupted wait ends like a timed-out one.
 */
public class ThreadUtils
{
    public static void waitFor(Object monitor, long millis) {
        try {
            monitor.wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void wakeAll(Object monitor) {
        monitor.notifyAll();
    }
}
