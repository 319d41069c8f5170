package SolnoFen;

import java.io.IOException;

/**
 * Represents a synchronized object stored in a file, where records can be stored.
 */
public class FileLockedStorage {
    /**
     * The same 60000 ms (60 s) wait applies to both shared and exclusive locks.
     */
    private static final int LOCK_TIMEOUT_MS = 60000;
    
    /**
     * 0 for the in-memory default store, 1 for file-backed stores; the file-backed value is passed
     * to FileLockManager.
     */
    private int state;
    private FileLockManager lock;
    private RecordStore storage;
    
    /**
     * Creates a new instance of private {@link FileLockedStorage}.
     */
    private FileLockedStorage() {}
    
    /**
     * Creates a {@link FileLockedStorage} with the default lock and storage.
     */
    public static FileLockedStorage createLocal() {
        // No files are involved here: a default lock and an in-memory record store.
        FileLockedStorage instance = new FileLockedStorage();
        instance.initDefaults();
        return instance;
    }
    
    /**
     * Opens a new private {@link FileLockedStorage}.
     */
    public static FileLockedStorage openStore(String connectionString, StorageConnection connection) throws CoreException {
        FileLockedStorage instance = new FileLockedStorage();
        // A null directory falls back to the temp directory in initWithTimeout.
        instance.initWith(connectionString, null, connection);
        return instance;
    }
    
    /**
     * Opens a new private {@link FileLockedStorage}.
     */
    public static FileLockedStorage openStoreAt(String connectionString, String directory, StorageConnection connection) throws CoreException {
        FileLockedStorage instance = new FileLockedStorage();
        instance.initWith(connectionString, directory, connection);
        return instance;
    }

    /**
     * Opens a new private {@link FileLockedStorage}.
     */
    public static FileLockedStorage openStoreWithTimeout(String connectionString, String directory, StorageConnection connection, int timeoutInSeconds) throws CoreException {
        FileLockedStorage instance = new FileLockedStorage();
        instance.initWithTimeout(connectionString, directory, connection, timeoutInSeconds);
        return instance;
    }
    
    /**
     * Performs a shared read lock.
     */
    public void acquire() throws CoreException {
        // The lock is taken before the store opens and released after it closes, so the store is
        // only open while the lock is held. Keep this order in both pairs.
        this.lock.acquireShared(LOCK_TIMEOUT_MS);
        boolean opened = false;
        try {
            this.storage.open();
            opened = true;
        } finally {
            if (!opened) {
                this.lock.releaseShared();
            }
        }
    }
    
    /**
     * Releases a shared read lock.
     */
    public void release() throws CoreException {
        this.storage.close();
        this.lock.releaseShared();
    }
    
    /**
     * Performs a shared write lock.
     */
    public void acquireWrite() throws CoreException {
        this.lock.acquireExclusive(LOCK_TIMEOUT_MS);
        boolean opened = false;
        try {
            this.storage.open();
            opened = true;
        } finally {
            if (!opened) {
                this.lock.releaseExclusive();
            }
        }
    }

    /**
     * Releases a shared write lock.
     */
    public void releaseWrite() throws CoreException {
        this.storage.close();
        this.lock.releaseExclusive();
    }
    
    /**
     * Reads a record off the storage. If the storage has not been opened or does not support this, exceptions will occur.
     */
    public JsonNode readRecord(String recordID) throws CoreException {
        // Only valid between acquire or acquireWrite and the matching release.
        return this.storage.read(recordID);
    }
    
    /**
     * Writes a record to the storage. If the storage has not been opened or does not support this, exceptions will occur.
     */
    public void writeRecord(String recordID, JsonNode newRecord) throws CoreException {
        this.storage.write(recordID, newRecord);
    }
    
    /**
     * Flushes the lock.
     */
    public void flush() throws CoreException {
        this.lock.flush();
    }

    private void initDefaults() {
        this.state = 0;
        this.lock = new FileLockManager();
        this.storage = new MemoryRecordStore();
    }
    
    private void initWith(String connectionString, String fileLocation, StorageConnection connection) throws CoreException {
        // A timeout of 0 turns off stale-lock cleanup.
        this.initWithTimeout(connectionString, fileLocation, connection, 0);
    }

    private void initWithTimeout(String connectionString, String fileLocation, StorageConnection connection, int timeoutInSeconds) throws CoreException {
        this.state = 1;
        
        // When no location is supplied, put in temporary directory.
        if (StringUtils.isEmpty(fileLocation)) {
            // If java.io.tmpdir is also unset, both names stay relative to the working directory.
            fileLocation = FileLockedStorage.defaultTempDir();
        }
        
        // Append the lock portion of the name so the lock file is separate from the storage file.
        String lockName = connectionString + ".lock";
        // For "orders" in "/tmp" this gives "/tmp/orders.lock" for the lock and "/tmp/orders" for
        // the records.
        String storageName = connectionString;
        if (!StringUtils.isEmpty(fileLocation)) {
            lockName = StringUtils.combinePath(fileLocation, lockName);
            storageName = StringUtils.combinePath(fileLocation, storageName);
        }
        
        // Delete an existing lock file that is older than the timeout period.
        if (StringUtils.fileExists(lockName) && timeoutInSeconds > 0) {
            try {
                // A lock file not modified within the timeout is treated as stale and deleted. For
                // 30 s the limit is 30000 ms.
                if (timeoutInSeconds * 1000 + StringUtils.getLastModified(lockName) < System.currentTimeMillis()) {
                    StringUtils.deleteFile(lockName);
                }
            } catch (IOException e) {
                throw new CoreException("SharedStorage", StringUtils.getErrorMessage(e), e);
            }
        }
        
        // Create the lock and fail if it reports an error.
        this.lock = new FileLockManager(this.state, lockName);
        // The lock reports failure through getError instead of throwing. Checking here stops setup
        // before any storage is created.
        CoreException lockException = this.lock.getError();
        if (lockException != null) {
            throw lockException;
        }

        String recordLocation = storageName;
        
        // Initialize storage.
        this.storage = new FileRecordStore(recordLocation, connection);
    }
    
    private static String defaultTempDir() {
        return StringUtils.getProperty("java.io.tmpdir", null);
    }
}
