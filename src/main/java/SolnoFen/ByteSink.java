/*
 * Destination that accepts byte ranges and reports its current write position.
 */
package SolnoFen;

interface ByteSink
{
    void write(byte [] data, int offset, int length);

    long position();
}
