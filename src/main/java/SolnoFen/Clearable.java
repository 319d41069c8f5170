package SolnoFen;

/**
 * Something whose content can be emptied.
 */
public interface Clearable
{
    void clear() throws Exception;
}
