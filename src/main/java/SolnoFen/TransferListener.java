/*
 * Declares nine callbacks through which transfer events reach an implementation, among them drops,
 * transforms, script errors, data and object descriptions; the interface holds no state or logic.
 */
package SolnoFen;

/**
 * Listener notified of transfer events.
 */
public interface TransferListener {
    void onDrop(String pluginName, String droppedItem, String initAfter, boolean containsDatabaseName, String destDatabaseName);
    
    void onTransform(String pluginName, String xslName, String sourceTable, String sourceDatabase, String destTable);

    /**
     * Script errors report the plugin, cause, model and script text together with an integer line.
     */
    void onScriptError(String pluginName, String cause, String originalModel, String script, int line);

    void onError(int errorCode, String tableName);

    void onTransfer(String schemaName, int executionId, int destId, String sourceTableName, String sourceIdName, String selectKw, String predicate, int fs, String componentName);

    void onData(byte[] originData, String mode, String filter, String sourceId, boolean[] flags);

    void onType(String type);

    void onTrigger(String triggerName, String trigger);

    void onObject(String name, String type, String owner, String collation);
}
