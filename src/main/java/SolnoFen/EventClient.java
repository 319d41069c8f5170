package SolnoFen;

/**
 * The client told of each file a transfer has moved.
 */
interface EventClient
{
    void fireFileEvent(String fileName, boolean upload, long size, String status, String targetFile);
}
