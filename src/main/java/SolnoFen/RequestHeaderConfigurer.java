package SolnoFen;

import java.security.MessageDigest;

/**
 * Request settings taken from the connection, and the digests that signed requests need.
 */
public class RequestHeaderConfigurer
{
    /** Puts the connection's HTTP settings (its "Timeout") in a request's properties unless they hold their own. */
    public static void configure(JsonNode request, Connection connection) throws CoreException {
        if (StringUtils.isNullOrEmpty(request.getProperty("Timeout")) && !StringUtils.isNullOrEmpty(connection.getProperty("Timeout"))) {
            request.setString("Timeout", connection.getProperty("Timeout"));
        }
    }

    /** The digest of data with an algorithm such as "SHA256" or "SHA-256". */
    public static byte[] hash(String algorithm, byte[] data) throws Exception {
        String name = algorithm.toUpperCase().startsWith("SHA") && !algorithm.contains("-") ? "SHA-" + algorithm.substring(3) : algorithm;
        return MessageDigest.getInstance(name).digest(data);
    }
}
