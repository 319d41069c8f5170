package SolnoFen;

import java.util.EventListener;

/**
 * Adds nothing to EventListener.
 */
public interface ExtendedLogger extends EventListener
{
}
