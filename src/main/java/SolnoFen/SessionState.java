package SolnoFen;

/**
 * Object which stores the current session state.
 */
public class SessionState implements Cloneable {

    private TextHolder sqlText = new TextHolder();
    private TextHolder databaseName = new TextHolder();
    private TextHolder schemaName = new TextHolder();
    /**
     * -1 means never updated.
     */
    private long updatedAt;

    /**
     * Creates a new instance of SessionState.
     */
    public SessionState() {
        this.reset();
    }
    
    /**
     * Resets the session state to its default state.
     */
    public void reset() {
        this.updatedAt = -1;
        // The holders are cleared in place, not replaced.
        this.sqlText.clear();
        this.databaseName.clear();
        this.schemaName.clear();
    }
    
    /**
     * Gets the current SQL text present in the session.
     */
    public String getSqlText() {
        return this.sqlText.get();
    }
    
    /**
     * Sets the current SQL text present in the session.
     */
    public void setSqlText(String text) {
        this.sqlText.set(text);
    }
    
    /**
     * Returns the currently loaded database name.
     */
    public String getDatabaseName() {
        return this.databaseName.get();
    }

    /**
     * Sets the currently loaded database name.
     */
    public void setDatabaseName(String databaseName) {
        this.databaseName.set(databaseName);
    }
    
    /**
     * Gets the currently loaded schema name.
     */
    public String getSchemaName() {
        return this.schemaName.get();
    }

    /**
     * Sets the currently loaded schema name.
     */
    public void setSchemaName(String schemaName) {
        this.schemaName.set(schemaName);
    }
    
    /**
     * Gets the date at when this object was updated.
     */
    public long getUpdatedAt() {
        return this.updatedAt;
    }
    
    /**
     * Sets the date at when this object was updated.
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each TextHolder is copied, so a set on the clone is not seen by the original.
        SessionState copy = (SessionState) super.clone();
        copy.sqlText = sqlText.copy();
        copy.databaseName = databaseName.copy();
        copy.schemaName = schemaName.copy();
        return copy;
    }
}
