package SolnoFen;

/**
 * A record store that lives in memory only.
 */
class MemoryRecordStore extends RecordStore
{
}
