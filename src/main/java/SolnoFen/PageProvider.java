package SolnoFen;

/** Takes the chunk reads a parallel select plans, for its host to run. */
public interface PageProvider
{
    void enqueue(PageRequest request);
}
