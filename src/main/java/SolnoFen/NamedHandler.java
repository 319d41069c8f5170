package SolnoFen;

/**
 * Handler which has a name.
 */
public interface NamedHandler {
    /**
     * @return the name of this handler.
     */
    String getName();

    /**
     * Handles the given task.
     */
    void handle(AsyncTask task) throws Exception;
}
