package SolnoFen;

/**
 * The owner of a log file: it receives a copy of each write by its kind (the file suffix in upper
 * case, such as "LOG"), and expands the %name% variables of the file name pattern that the writer
 * does not know itself.
 */
interface FileSink
{
    void write(String kind, byte[] data);

    /** Appends the value of the named variable and returns true, or returns false for an unknown name. */
    boolean appendVariable(StringBuffer target, String name);
}
