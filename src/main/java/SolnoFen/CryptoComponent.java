/*
 * Gives each crypto component a shared algorithm setting, the lock object passed at construction
 * and leveled logging to a logger taken from the listener. Subclasses receive text through process
 * and complete with finish. They test the algorithm by case-insensitive substring and trim
 * consumed bytes from a ByteBuilder with removeHead.
 */
package SolnoFen;

/**
 * Base of the crypto components: the algorithm setting, the lock object the caller hands in, and
 * debug (level 2) and trace (level 3) lines to the logger.
 */
abstract class CryptoComponent
{
    protected final Settings settings = new Settings();
    protected final Object syncRoot;
    private LogOutput logger;

    /**
     * The logger is read from the listener once, here; a null listener leaves it null until
     * setLogger, and every log call is then skipped.
     */
    protected CryptoComponent(CryptoListener listener, Object syncRoot) {
        this.syncRoot = syncRoot;
        if (listener != null) {
            this.logger = listener.getLogger();
        }
    }

    public abstract void process(String data);

    public abstract void finish();

    public LogOutput getLogger() {
        return this.logger;
    }

    public void setLogger(LogOutput logger) {
        this.logger = logger;
    }

    protected void logDebug(String message) {
        log(2, message);
    }

    protected void logTrace(String message) {
        log(3, message);
    }

    private void log(int level, String message) {
        // A line is written only when the logger's level reaches the message's: a level 2 logger
        // keeps debug lines and drops trace lines, and level 1 drops both.
        if (this.logger != null && this.logger.getLogLevel() >= level) {
            this.logger.logEvent(level, getClass().getSimpleName(), message);
        }
    }

    protected String format(String pattern, String value) {
        return StringUtils.formatSingle(pattern, value);
    }

    protected boolean isAes() {
        return containsIgnoreCase(this.settings.getAlgorithm(), "AES");
    }

    /**
     * Substring tests, so an algorithm such as "aes-256-gcm" makes both isAes and isGcm true.
     */
    protected boolean isGcm() {
        return containsIgnoreCase(this.settings.getAlgorithm(), "GCM");
    }

    protected boolean containsIgnoreCase(String text, String part) {
        return StringUtils.contains(text, part, true);
    }

    protected boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    /** Drops the first count bytes of the buffer. */
    protected void removeHead(ByteBuilder buffer, int count) {
        // Keeps bytes from count to the end: a 10-byte buffer with count 3 becomes its last 7
        // bytes, so count must lie between 0 and the buffer's length.
        byte[] rest = ByteSlicer.slice(buffer.getBytes(), count, buffer.getLength() - count);
        buffer.setBytes(rest, rest.length);
    }

    static class Settings
    {
        private String algorithm;

        public String getAlgorithm() {
            return this.algorithm;
        }

        public void setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
        }
    }
}
