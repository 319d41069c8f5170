/*
 * An unchecked exception wrapping a DriverException that keeps its message, its cause and its
 * error code.
 */
package SolnoFen;

public class WrappedErrorException extends RuntimeException {
   private int errorCode;

   public WrappedErrorException(DriverException cause) {
      super(cause.getMessage(), cause);
      this.errorCode = cause.getErrorCode();
   }

   public int getErrorCode() {
      return this.errorCode;
   }
}
