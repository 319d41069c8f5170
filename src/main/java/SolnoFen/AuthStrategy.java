package SolnoFen;

/**
 * Decides whether a log-in needs MFA, and makes the operations of the two log-in steps.
 */
public interface AuthStrategy
{
    boolean requiresMfa(Connection connection);

    Operation newPrimaryHandler();

    Operation newSecondaryHandler();
}
