package SolnoFen;

/**
 * A listener that passes events on to the client it was made for, while its subclass says it is
 * enabled.
 */
abstract class EventListenerBase
{
    protected EventClient listener;

    protected EventListenerBase(EventClient client) {
        this.listener = client;
    }

    protected abstract boolean isEnabled();
}
