package SolnoFen;

/**
 * OAuth settings of a request. No OAuth identity provider is reached from here: the access token
 * the connection was given ("OAuthAccessToken") is what the log-in sends.
 */
public class OAuthHelper
{
    public static final int DEFAULT = 0;

    public static void configure(Connection2 connection, JsonNode properties, String callbackUrl, String state, int mode) throws CoreException {
        String token = connection.getProperty("OAuthAccessToken");
        if (!StringUtils.isNullOrEmpty(token)) properties.setString("oauthaccesstoken", token);
    }
}
