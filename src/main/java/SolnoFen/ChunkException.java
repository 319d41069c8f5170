package SolnoFen;

/**
 * Represents a JDBC general exception.
 */
class ChunkException extends DriverException {

    /**
     * Creates a new instance of ChunkException.
     */
    ChunkException(int errorCode, String errorMessage) {
        // Package-private, so only classes in this package can create it.
        super(errorCode, errorMessage);
    }
    
    /**
     * Creates a new instance of ChunkException with a cause.
     */
    ChunkException(Throwable e, int errorCode, String errorMessage) {
        // Here the cause comes first, before the code and message.
        super(e, errorCode, errorMessage);
    }
}
