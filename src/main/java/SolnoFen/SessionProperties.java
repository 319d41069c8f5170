package SolnoFen;

/**
 * Returns the properties for the established session.
 */
class SessionProperties extends RecordBase {

    /**
     * Gets the timeout value.
     */
    public long getTimeout() {

        // Return the timeout value if its there.
        return toLong(this.getField(1), 0L);
    }

    /**
     * Gets the retry count.
     */
    public long getRetries() {

        // Return the retries value if its there.
        return toLong(this.getField(2), 0L);
    }

    /**
     * Returns true if verbose mode is enabled.
     */
    public boolean isVerbose() {

        // Return the verbose value.
        return toBoolean(this.getField(3), false);
    }

    /**
     * Gets the options that were supplied when the connection was established.
     */
    public SessionOptions getOptions() {

        // Load the options from their field.
        SessionOptions options = new SessionOptions();
        // Reads field 4, the same slot setOptions writes.
        options.load(this.getField(4));
        return options;
    }

    /**
     * Returns true if field 2 is present.
     */
    public boolean isEncrypted() {
        return hasField(2);
    }

    /**
     * Field slots: 0 auto-commit, 1 timeout, 3 verbose, 4 options, 5 secure. setField takes the
     * value first and the slot second. Missing timeout or retries read as 0, missing verbose as
     * false.
     */
    public void setAutoCommit(boolean value) {

        // Set the auto-commit value.
        this.setField(this.encodeBoolean(value), 0);
    }

    public void setTimeout(long value) {

        // Sets the timeout value.
        this.setField(this.encodeLong(value), 1);
    }

    public void setVerbose(boolean value) {

        // Sets the verbose value.
        this.setField(this.encodeBoolean(value), 3);
    }

    public void setOptions(SessionOptions options) {

        // Sets the options object.
        this.setField(options, 4);
    }

    public void setSecure(boolean value) {

        // Set the secure value.
        this.setField(this.encodeBoolean(value), 5);
    }

    /**
     * Creates a new instance of SessionProperties.
     */
    public SessionProperties() {
        
        // Initialize the session state.
        this.setTag(this.createTag(21L));
        this.setFlags(192);
        // Every new instance starts with the secure field set to true.
        this.setSecure(true);
    }
}
