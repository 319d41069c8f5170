package SolnoFen;

/**
 * Cancellation flag for operations in this driver.
 * <p>
 * It can be set from other threads to request cancellation.
 */
public class CancelToken {
  public static final String CANCELLATION = "cancellation";
  /**
   * volatile so a cancel from another thread is seen without locking. Once set, this class never
   * clears it.
   */
  private volatile boolean cancelled = false;

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void cancel() {
    this.cancelled = true;
  }

  public CancelToken() {
  }
}
