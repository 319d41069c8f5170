/*
 * Logs in by reading the scheme from the connection properties and running a matching request
 * object through the incoming request, with this handler passed as the row sink. Every row that
 * the executed operation reports arrives at addRow and is merged into sessionState. finishLogin
 * then copies that merged state into the request's result row and commits it. Before dispatch, a
 * missing account is filled in from the URL host. The key-pair scheme first builds a signed token.
 */
package SolnoFen;

/**
 * <p>Logs in to the service with the authentication scheme given in the
 * connection properties.</p>
 */

public class LoginHandler extends BaseCommand implements RowSink, Operation {

    /**
     * Recreated on each execute call before any operation runs, so addRow always has a target and
     * rows from an earlier login are not carried over.
     */
    private JsonNode sessionState;

    /**
     * No single sign-on URL is provided.
     */

    @Override
    public String getDescription() {

        return null;

    } // GetSsoUrl method


    /**
     * Logs in with the configured authentication scheme.
     *
     * @param request
     *            The incoming request.
     *
     * @throws CoreException
     *             This exception is thrown if the authentication scheme is not
     *             implemented or the login cannot be completed.
     *
     */

    @Override
    public void execute(CommandRequest request)
            throws CoreException {

        // Runs before any property is read or any request is executed below.
        initialize(request);


        sessionState = request.createParameters();
        sessionState.setStrict(true);

        String rawUrl = properties.getString("url");
        String accountId = properties.getString("account");

        // Without an account, take it from the host part of the URL.
        if (!StringUtils.isNullOrEmpty(rawUrl) && StringUtils.isNullOrEmpty(accountId)) {
            int schemePos = rawUrl.indexOf("://");
            int dotPos = rawUrl.indexOf(".");

            // indexOf(".") finds the first dot in the whole URL. If there is no "://", or the
            // first dot comes before it, the account stays empty.
            if (schemePos > 0 && dotPos > schemePos) {
                accountId = rawUrl.substring(schemePos + 3, dotPos);

                if (!StringUtils.isNullOrEmpty(accountId)) {
                    properties.setString("account", accountId);
                }
            }
        }

        // Scheme names are compared case-insensitively. Any value matching no branch reaches the
        // final else and throws.
        String authScheme = properties.getString("authscheme");

        if (StringUtils.equalsIgnoreCase(authScheme, "PASSWORD")) {

            // Passing this handler as the sink is how the login results reach sessionState through
            // addRow.
            request.execute(
                new LoginRequest(),
                properties,
                this
            );

            finishLogin();

        } else if (StringUtils.equalsIgnoreCase(authScheme, "OKTA") ||
            StringUtils.equalsIgnoreCase(authScheme, "OKTAMFA")) {

                request.execute(
                    new OktaAuthenticator(),
                    properties,
                    this
                );

                finishLogin();

        } else if (StringUtils.equalsIgnoreCase(authScheme, "PRIVATEKEY")) {

            // The token uses the account derived above when none was given. It is placed in the
            // properties before the login request runs, because those same properties are handed
            // to it.
            String jwtToken = buildJwtToken(accountId, properties.getString("user"));
            properties.setString("jwt_token", jwtToken);

            request.execute(
                new LoginRequest(),
                properties,
                this
            );

            finishLogin();

        } else if (StringUtils.equalsIgnoreCase(authScheme, "AZUREAD") ||
            StringUtils.equalsIgnoreCase(authScheme, "PingFederate")) {

                String proofKey = properties.getString("proofkey");
                String externalToken = properties.getString("externaltoken");

                // If either the proof key or the external token is missing, the interactive
                // browser flow runs; otherwise the supplied pair goes directly into the login
                // request.
                if (StringUtils.isNullOrEmpty(proofKey) || StringUtils.isNullOrEmpty(externalToken)) {

                    request.execute(
                        new ExternalBrowserAuthenticator(),
                        properties,
                        this
                    );

                } else {

                    request.execute(
                        new LoginRequest(),
                        properties,
                        this
                    );
                }

            finishLogin();

        } else if (StringUtils.equalsIgnoreCase(authScheme, "OAuth") ||
            StringUtils.equalsIgnoreCase(authScheme, "PKCE")) {

                String accessToken = properties.getString("oauthaccesstoken");

                // Without an access token this branch executes nothing and never calls
                // finishLogin, so no result is committed and no exception is thrown.
                if (!StringUtils.isNullOrEmpty(accessToken)) {

                    properties.setString("oauth_token", accessToken);

                    request.execute(
                        new LoginRequest(),
                        properties,
                        this
                    );

                    finishLogin();
                }

        } else if (StringUtils.equalsIgnoreCase(authScheme, "ExternalBrowser")) {

            request.execute(
                new ExternalBrowserAuthenticator(),
                properties,
                this
            );

            finishLogin();

        } else {
            throw new CoreException("CoreException", "Auth Scheme Not Implemented: " + authScheme);
        }

    } // Authenticate method


    /**
     * Merges the given node into the session state.
     *
     * @param config
     *            The {@linkplain JsonNode node} to merge.
     *
     */

    @Override
    public void addRow(
            JsonNode config)
        throws CoreException
    {

       // Called once for each row the executed operation reports, so later rows are merged over
       // earlier ones.
       sessionState.merge(config);

    } // MergeConfig method

    private void finishLogin()

        throws CoreException
    {

        // The row is made strict before filling, then receives both the list form and the map form
        // of the merged session state. Only after that is the result committed.
        JsonNode innerConfig = request.getResultRow();
        innerConfig.setStrict(true);

        innerConfig.fromList(sessionState.toList());
        innerConfig.fromMap(sessionState.toMap());

        request.commitResult();

    } // FinishLogin method


    private String buildJwtToken(
            String account,
            String userId)
        throws CoreException
    {

        try {

            // The user and the private key are checked before any key work, and each missing value
            // throws with its parameter name in the message.
            if (StringUtils.isNullOrEmpty(userId)) {
                throw new CoreException(
                    "CoreException",
                    StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"User"})
                );
            }

            String keyType = properties.getString("privatekeytype");
            String privateKey = properties.getString("privatekey");
            String passPhrase = properties.getString("privatekeypassword");

            if (StringUtils.isNullOrEmpty(privateKey)) {
                throw new CoreException(
                    "CoreException",
                    StringUtils.format("The parameter '{0}' is missing from connection string.", new String[]{"PrivateKey"})
                );
            }

            JwtBuilder generator = new JwtBuilder();
            generator.setPrivateKeyType(keyType);
            generator.setPrivateKey(privateKey);
            generator.setPrivateKeyPassword(passPhrase);

            // The reader gets the same key type, key and passphrase as the generator, so the
            // public key it yields belongs to the signing key.
            PrivateKeyReader pkr = new PrivateKeyReader();
            pkr.reset();
            pkr.setKeyType(StringUtils.parseKeyType(keyType));
            pkr.setKey(privateKey);
            pkr.setPassword(passPhrase);

            // Fingerprint: the PEM marker lines are stripped, the base64 body is decoded to bytes,
            // hashed with SHA256, and the digest is base64-encoded again.
            String fingerprint = StringUtils.toBase64(
                RequestHeaderConfigurer.hash(
                    "SHA256",
                    StringUtils.fromBase64(stripPemHeaders(pkr.getPublicKeyPem()))
                )
            );

            // The subject is "ACCOUNT.USER", for example "XY12.BOB" for account "xy12" and user
            // "bob". The issuer appends ".SHA256:" and the fingerprint.
            String qualifiedUser = StringUtils.format(
                "{0}.{1}",
                new String[]{account.toUpperCase(), userId.toUpperCase()}
            );

            String issuer = StringUtils.format(
                "{0}.{1}.SHA256:{2}",
                new String[]{account.toUpperCase(), userId.toUpperCase(), fingerprint}
            );

            generator.setAlgorithm("RS256");
            generator.setIssuer(issuer);
            generator.setSubject(qualifiedUser);
            generator.setAudience("*");

            return JwtEncoder.encode(generator);

        } catch (Exception innerException) {
            // Any exception raised in the try block, including key parsing errors, is rethrown as
            // a CoreException that keeps its message and cause.
            throw new CoreException("CoreException", StringUtils.getMessage(innerException), innerException);
        }


    } // buildJwtToken method

    private String stripPemHeaders(
        String publicKey)
    {

        // Removes only the begin and end marker text; anything else in the key text, such as line
        // breaks, is left in the body.
        return StringUtils.replace(StringUtils.replace(publicKey, "-----BEGIN PUBLIC KEY-----", ""), "-----END PUBLIC KEY-----", "");
    }


} // LoginHandler class
