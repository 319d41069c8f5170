package SolnoFen;

/**
 * The connection a record store is opened for; FileLockedStorage passes it on to the store.
 */
public interface StorageConnection
{
}
