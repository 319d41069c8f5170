package SolnoFen;

/**
 * Adds nothing to EventHandler.
 */
public interface ExtendedLogger extends EventHandler
{
}
