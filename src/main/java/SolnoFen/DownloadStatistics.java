package SolnoFen;

/**
 * The figures of a chunk queue's downloads; ChunkQueue hands it out with getStatistics.
 */
public class DownloadStatistics
{
}
