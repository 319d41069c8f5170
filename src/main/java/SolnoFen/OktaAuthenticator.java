/*
 * Performs an SSO login in three steps. execute checks that url, user and account are present,
 * along with a password or a SAML response. requestSsoUrl then posts the account name and IdP
 * domain to the server's session/authenticator-request endpoint and keeps the returned ssoUrl.
 * SamlRequestBuilder turns that URL into a SAML response, which is stored as "samlresponse" before
 * a LoginRequest runs on the connection configuration. When the login response row arrives, addRow
 * resets that configuration.
 */
package SolnoFen;

import java.util.ArrayList;

public class OktaAuthenticator extends SnowflakeRestClient implements RowSink, Operation {

    /**
     * Set only when requestSsoUrl reads a successful response, and read afterwards by execute.
     */
    private String ssoUrl;

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        init(request);

        if(StringUtils.isNullOrEmpty(request.getProperty("url")))
            throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"url"}));

        if(StringUtils.isNullOrEmpty(request.getProperty("user")))
            throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"user"}));

        if(StringUtils.isNullOrEmpty(request.getProperty("account")))
            throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"account"}));

        // Either a password or a ready SAML response is enough; when both are missing the error
        // names only "password".
        if(StringUtils.isNullOrEmpty(request.getProperty("password")) && StringUtils.isNullOrEmpty(request.getProperty("samlresponse")))
            throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"password"}));

        //Request SSO Url
        requestSsoUrl();

        //Get SSO token using Okta
        SamlRequestBuilder samlBuilder = new SamlRequestBuilder(ssoUrl, (Connection2) request.getAttribute("connection"));
        String onelogin_samlresponse = samlBuilder.buildResponse(request);
        // Stored under the same key execute accepts in place of a password, so the LoginRequest
        // sees it among the properties passed next.
        connectionConfig.getProperties().putProperty("samlresponse", onelogin_samlresponse);

        //Request Access Token by SSO Token
        LoginRequest req = new LoginRequest();
        // Login runs only after samlresponse has been placed in the request properties; its
        // response goes to this authenticator's caller.
        connectionConfig.execute(req, connectionConfig.getProperties());
    }

    private void requestSsoUrl() throws CoreException
    {
        StringBuilder urlBuilder = new StringBuilder();

        String link = this.connectionConfig.getProperty("url");

        // Assumes a non-empty url, as execute checks. For example, "h/x" becomes
        // "h/x/session/authenticator-request", while "h/x/" gets no second slash.
        if (link.charAt(link.length() - 1) != '/') link += '/';

        urlBuilder.append(link).append("session/authenticator-request");

        // Both lists hold alternating names and values: data pairs ACCOUNT_NAME and AUTHENTICATOR
        // with their values, and req pairs inFlightCtx and data.
        ArrayList<Object> req = new ArrayList();

        ArrayList<Object> data = new ArrayList();
        data.add("ACCOUNT_NAME");
        data.add(this.connectionConfig.getProperty("account"));
        data.add("AUTHENTICATOR");

        // The value from "domain" or "ssoidpdomain" is combined through coalesce; an empty result
        // throws before any request is sent.
        String domain = StringUtils.coalesce(
                this.connectionConfig.getProperty("domain"), this.connectionConfig.getProperty("ssoidpdomain"));

        if (StringUtils.isNullOrEmpty(domain)) {
            throw new CoreException("CoreException", "The OKTA Domain was missed from the connection string.");
        } else {
            data.add(domain);
        }

        req.add("inFlightCtx");
        req.add(new ClientContext());
        req.add("data");
        req.add(data);

        JsonPathReader reader = new JsonPathReader();

        String code = null, message = null;

        try
        {

            String postData = toJsonObject(req);
            String responseText = fetchJson(urlBuilder.toString(), postData);

            reader.load(responseText);
            reader.setRelaxed(true);
            reader.parse();

            boolean succeeded = false;
            // A response with no success field is treated as a failure.
            if (reader.hasPath("/json/success")) {
                reader.selectPath("/json/success");
                succeeded = StringUtils.toBoolean(reader.getText(), false);
            }
            if (succeeded) {
                reader.selectPath("/json/data/ssoUrl");
                ssoUrl = StringUtils.normalize(reader.getText(), true);

                reader.selectPath("/json/data/tokenUrl");
            } else {

                if (reader.hasPath("/json/code")) {
                    reader.selectPath("/json/code");
                    code = reader.getText();
                }
                if (reader.hasPath("/json/message")) {
                    reader.selectPath("/json/message");
                    message = reader.getText();
                }

                StringBuilder builder = new StringBuilder();
                if (!StringUtils.isNullOrEmpty(code)) {
                    // With code "42" and message "Bad", the thrown text is "Error: [42] Bad".
                    builder.append('[').append(code).append("] ");
                }
                if (!StringUtils.isNullOrEmpty(message)) {
                    builder.append(message);
                }

                // A failure carrying neither code nor message still throws, with a generic text.
                if (builder.length() == 0) {
                    builder.append("The SSO URL request failed.");
                }
                throw new CoreException("CoreExceptio", "Error: " + builder.toString());
            }
        } catch (RetryableException e) {
            // Retryable errors pass through unwrapped; any other exception is wrapped in a
            // CoreException carrying its message.
            throw e;
        } catch (Exception ex) {
            throw new CoreException("CoreException", StringUtils.getMessage(ex), ex);
        }
    }

    @Override
    public void addRow(JsonNode loginResponse) throws CoreException {
        // The login response content is not read here; its arrival only triggers the reset.
        this.connectionConfig.reset();
    }
}
