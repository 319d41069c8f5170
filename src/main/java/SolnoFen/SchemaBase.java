package SolnoFen;

/**
 * Tags the types that take part in a server's event flow; it declares no methods.
 */
public interface SchemaBase extends java.util.EventListener
{
}
