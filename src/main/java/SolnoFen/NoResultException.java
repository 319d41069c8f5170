package SolnoFen;

/**
 * No usable item was found, such as no connection of a failover pool being usable.
 */
class NoResultException extends Exception
{
    NoResultException(String message) {
        super(message == null ? "No usable connection was found." : message);
    }
}
