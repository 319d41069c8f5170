package SolnoFen;

/**
 * Something a ResourceList holds and releases when the list is closed.
 */
interface ResourceItem
{
    void release();
}
