/*
 * Destination for counted byte writes, plus flush and finish.
 */
package SolnoFen;

interface StreamSink2
{
    void write(final byte[] array, final int n) throws DriverException;
    
    void flush() throws DriverException;
    
    void finish(final boolean b) throws DriverException;
}
