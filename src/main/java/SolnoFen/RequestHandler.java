/*
 * Handles a request given as a JsonNode, failing with CoreException.
 */
package SolnoFen;

public interface RequestHandler {
   void handleRequest(JsonNode request) throws CoreException;
}
