package SolnoFen;

import java.net.URI;
import java.util.ArrayList;

/**
 * The identity provider's part of an SSO log-in: the user's name and password give a one-time
 * token at the provider's authn API, and the SSO URL with that token gives the page whose form
 * carries the SAML response.
 */
public class SamlRequestBuilder extends SnowflakeRestClient
{
    private final String ssoUrl;
    private final Connection2 connection;

    public SamlRequestBuilder(String ssoUrl, Connection2 connection) {
        this.ssoUrl = ssoUrl;
        this.connection = connection;
    }

    public String buildResponse(CommandRequest request) throws CoreException {
        init(request);
        URI sso = URI.create(this.ssoUrl);
        ArrayList<Object> credentials = new ArrayList<Object>();
        credentials.add("username");
        credentials.add(StringUtils.quoteString(this.connection.getProperty("user"), false));
        credentials.add("password");
        credentials.add(StringUtils.quoteString(this.connection.getProperty("password"), false));
        JsonPathReader reader = new JsonPathReader();
        reader.parse(sendJsonRequestInternal(sso.getScheme() + "://" + sso.getRawAuthority() + "/api/v1/authn", toJsonObject(credentials), null, false));
        reader.select("/json/sessionToken");
        String token = reader.getText();
        if (StringUtils.isNullOrEmpty(token)) {
            throw new CoreException("CoreException", "The identity provider did not accept the user's credentials.");
        }
        String page = fetchResponse(this.ssoUrl + (this.ssoUrl.contains("?") ? "&" : "?") + "onetimetoken=" + StringUtils.urlEncode(token));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"SAMLResponse\"\\s+value=\"([^\"]*)\"").matcher(page);
        if (!m.find()) {
            throw new CoreException("CoreException", "The identity provider's page holds no SAML response.");
        }
        return m.group(1).replace("&#x2b;", "+").replace("&#x3d;", "=").replace("&#43;", "+").replace("&#61;", "=");
    }
}
