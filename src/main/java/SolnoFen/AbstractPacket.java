/*
 * Abstract base for packet types; its protected constructor lets only subclasses create instances.
 */
package SolnoFen;

public abstract class AbstractPacket {
    protected AbstractPacket()
    {
    }
}
