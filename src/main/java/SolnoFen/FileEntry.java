package SolnoFen;

/**
 * One entry of a directory listing.
 */
public class FileEntry
{
}
