/*
 * Logs a connection in, or renews its session, unless a session token is already stored, and
 * copies the result onto the connection. execute parses the user's sessionparameters string into
 * the parameters table. It picks SessionRenewHandler when the stored master token is still within
 * its validity window and LoginHandler otherwise, then runs that operation through the request.
 * storeLoginResult writes the first result as _persist_ properties on the connection. When an
 * mfapasscode property is set, pushCredentials also writes it into the request's result row. Both
 * writers share the parameters table and refresh the timestamp that isMasterTokenValid reads on a
 * later call.
 */
package SolnoFen;

import java.util.Hashtable;

/**
 * Credential based authentication
 *
 */
public class CredentialAuthenticator implements Operation {

    /**
     * Set by execute and read by pushCredentials for the result row, so pushCredentials only works
     * after execute has run on this instance.
     */
    private CommandRequest request;
    /**
     * Holds user-supplied name=value pairs from the sessionparameters property; both store methods
     * let its CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ entry override the server's value.
     */
    private Hashtable<String, String> parameters = new Hashtable<String, String>();

    @Override
	public String getDescription() {
        return null;
    }

    @Override
	public void execute(CommandRequest session) throws CoreException {
        this.request = session;
        // The request must carry a Connection under the "connection" attribute; every later step
        // reads and writes that connection's properties.
        Connection connection = (Connection) session.getAttribute("connection");
        // an existing session token means no login is needed
        if (!StringUtils.isNullOrEmpty(connection.getProperty("_persist_sessiontoken")))
			return;
        // Parses entries such as "A=1;B=2" into the table. An entry that does not split on '='
        // into exactly two parts, or has an empty name or value, is skipped, and a repeated name
        // keeps its last value.
        String hstring = connection.getProperty("sessionparameters");
        if (!StringUtils.isNullOrEmpty(hstring)) {
            String[] params = StringUtils.split(hstring, true, ";");
            for (int i = 0; i < params.length; i++) {
                String[] parts = StringUtils.split(params[i], true, "=");
                if (parts.length == 2) {
                    if (!StringUtils.isNullOrEmpty(parts[0]) && !StringUtils.isNullOrEmpty(parts[1])) {
                        parameters.put(parts[0], parts[1]);
                    }
                }
            }
        }

	ResultCollector root = new ResultCollector();
	JsonNode body = HttpClientFactory.createBody();
	// Renewal needs a master token that is still within its window; when the validity or timestamp
	// is missing or too old, a full login is made instead.
	Operation api = (isMasterTokenValid(connection))
			? (Operation) new SessionRenewHandler()
			: (Operation) new LoginHandler();

	// The request body is prepared from the connection before the chosen operation runs with it.
	RequestHeaderConfigurer.configure(body, connection);

	// Runs the chosen operation with the prepared body; its output is gathered in root.
	this.request.execute(api, body, root);
	// With no result, nothing is stored and no error is raised, so the connection keeps its
	// earlier properties.
	if (root.getResults().size() > 0) {
            try {
		// Only the first result is used. storeLoginResult runs first and throws on an unsuccessful
		// response, so pushCredentials is never reached for a failed login. Any exception,
		// including that one, is rewrapped as a CoreException whose text comes from
		// StringUtils.describe.
		storeLoginResult((JsonNode) root.getResults().get(0), connection);
            if (!StringUtils.isNullOrEmpty(connection.getProperty("mfapasscode")))
				pushCredentials((JsonNode) root.getResults().get(0), connection);
			} catch (Exception e) {
                throw new CoreException("CoreException", StringUtils.describe(e), e);
            }
        }
    }

    /**
     * Returns true when the stored master token has not reached 90% of its
     * validity and has at least 10 seconds left.
     */
    private boolean isMasterTokenValid(Connection connection) {
        boolean refresh = false;
        String masterValidityInSeconds = connection.getProperty("_persist_mastervalidityinseconds");
        String ts = connection.getProperty("_persist_credentials_timestamp");
        if (!StringUtils.isNullOrEmpty(masterValidityInSeconds) && !StringUtils.isNullOrEmpty(ts)) {
            // Both values must be numeric. A parse failure throws NumberFormatException, which
            // execute does not wrap, because this runs before its try block.
            long tsm = Long.parseLong(masterValidityInSeconds);
            long ots = Long.parseLong(ts);
            // Elapsed time is in milliseconds, because the timestamp is stored from
            // System.currentTimeMillis.
            long diff = (System.currentTimeMillis() - ots);
            // Example with validity 3600: at 3,000,000 ms elapsed, neither the 90% limit of
            // 3,240,000 ms nor the under-10,000-ms-left rule is hit, so the token counts as valid.
            // At 3,300,000 ms the 90% limit is passed and a full login follows. The 10-second rule
            // triggers first only for validities under 100 seconds.
            refresh = (diff > (tsm * 1000 * 0.9) || (tsm * 1000 - diff < 10000));
            if (refresh)
			return false;
		return true;
        }
        // With either property missing, as before any stored login, the token also counts as
        // invalid.
        return false;
    }

	/**
	 * Copies a successful login response onto the connection, reading fields from the JSON node by
	 * dotted paths.
	 */
	private void storeLoginResult(JsonNode node, Connection connection) throws Exception {
        // A response without a true success field fails with "[code] message"; for example, code X
        // and message Y give "[X] Y".
        if (!StringUtils.toBoolean(node.getString("success"), false)) {
            throw new CoreException("CoreException",
                    StringUtils.format("[{0}] {1}", new String[]{
                            node.getString("code"),
                            node.getString("message")
                    }));
        }
        // Falls back to 3600 when the response gives no usable validityinseconds.
        connection.setProperty("credentialsexpiresin", StringUtils
                .fromInt(StringUtils.toInt(node.getString("data.validityinseconds"), 3600)));
        // isMasterTokenValid measures elapsed time from this millisecond timestamp on the next
        // call.
        connection.setProperty("_persist_credentials_timestamp", StringUtils.fromLong(System.currentTimeMillis()));
        connection.setProperty("_persist_sessiontoken", node.getString("data.token"));
        connection.setProperty("_persist_mastertoken", node.getString("data.mastertoken"));
        // Runs after the token properties are set, so the key is computed from the already updated
        // connection.
        connection.setProperty("_persist_sessionidentifier", SnowflakeSessionManager.computeSessionKey(connection));
        connection.setProperty("_persist_mastervalidityinseconds", node.getString("data.masterValidityInSeconds"));

        // Session context fields are only written when present, so an earlier value survives a
        // response that omits them.
        if (!StringUtils.isNullOrEmpty(node.getString("data.sessioninfo.warehousename")))
			connection.setProperty("_persist_sessionwarehouse", node.getString("data.sessioninfo.warehousename"));
        if (!StringUtils.isNullOrEmpty(node.getString("data.sessioninfo.databasename")))
			connection.setProperty("_persist_sessiondatabase", node.getString("data.sessioninfo.databasename"));
        if (!StringUtils.isNullOrEmpty(node.getString("data.sessioninfo.schemaname")))
			connection.setProperty("_persist_sessionschema", node.getString("data.sessioninfo.schemaname"));

        // Names and values are parallel arrays matched by index; names not listed below are
        // ignored.
        int size = node.getElementCount("data.parameters.name");
        for (int i = 0; i < size; i++) {
            String name = node.getElementAt("data.parameters.name", i);
            String value = node.getElementAt("data.parameters.value", i);
            if (StringUtils.equalsIgnoreCase(name, "JDBC_TREAT_DECIMAL_AS_INT")) {
				connection.setProperty("_persist_jdbc_treat_decimal_as_int", value);
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_TIMESTAMP_TYPE_MAPPING")) {
				connection.setProperty("_persist_client_timestamp_mapping", value);
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_STAGE_ARRAY_BINDING_THRESHOLD")) {
                // A binding threshold already on the connection is kept in preference to the
                // server's value.
                if (StringUtils.isNullOrEmpty(connection.getProperty("_persist_client_binding_threshold")))
					connection.setProperty("_persist_client_binding_threshold", value);
                else connection.setProperty("_persist_client_binding_threshold", connection.getProperty("_persist_client_binding_threshold"));
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ")) {
                // A value for this setting in sessionparameters takes precedence over the server's
                // value.
                if (parameters.containsKey("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ"))
					connection.setProperty("_persist_hornorclientz2ntz", parameters.get("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ"));
                else connection.setProperty("_persist_hornorclientz2ntz", value);
            } else if (StringUtils.equalsIgnoreCase(name, "TIMEZONE"))
				connection.setProperty("_persist_timezone", value);
            else if (StringUtils.equalsIgnoreCase(name, "DATE_OUTPUT_FORMAT"))
				connection.setProperty("_persist_dateformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIME_OUTPUT_FORMAT"))
				connection.setProperty("_persist_timeformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_OUTPUT_FORMAT"))
				connection.setProperty("_persist_timestampformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_LTZ_OUTPUT_FORMAT"))
				connection.setProperty("_persist_timestampltzformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_NTZ_OUTPUT_FORMAT"))
				connection.setProperty("_persist_timestampntzformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_TZ_OUTPUT_FORMAT"))
				connection.setProperty("_persist_timestamptzformat", value);
        }

        // User session parameters are written last with the _persist_ prefix, so any property name
        // they share with the writes above ends up with the user's value.
        String hstring = connection.getProperty("sessionparameters");
        if (!StringUtils.isNullOrEmpty(hstring)) {
            String[] params = StringUtils.split(hstring, true, ";");
            for (int i = 0; i < params.length; i++) {
                String[] parts = StringUtils.split(params[i], true, "=");
                if (parts.length == 2) {
                    if (!StringUtils.isNullOrEmpty(parts[0]) && !StringUtils.isNullOrEmpty(parts[1])) {
                        connection.setProperty("_persist_" + parts[0], parts[1]);
                    }
                }
            }
        }
    }

    /**
     * Writes the login result and session settings into the request's output.
     *
     * @param node
     */
    private void pushCredentials(JsonNode node, Connection connection) throws Exception {
        // Writes into the request's current result row, so execute must have stored the request
        // first.
        JsonNode body = this.request.getResultRow();
	body.setStrict(false);
        // Same success check as storeLoginResult, giving the same "[code] message" error.
        if (!StringUtils.toBoolean(node.getString("success"), false)) {
            throw new CoreException("CoreException",
                    StringUtils.format("[{0}] {1}", new String[] {
                            node.getString("code"),
                            node.getString("message")
                    }));
        }
        int ttl = StringUtils.toInt(node.getString("data.validityinseconds"), 3600);
        // Packs both tokens into one string; for example, tokens A and B give
        // "_persist_sessiontoken=A;_persist_mastertoken=B;".
        body.setString("credentialstoken", StringUtils.format(
                "{0}={1};{2}={3};"
                ,
                new String[]{"_persist_sessiontoken", node.getString("data.token"),
                        "_persist_mastertoken",
                        node.getString("data.mastertoken")}
        ));

        body.setString("credentialsexpiresin", StringUtils.fromInt(ttl));
        // The timestamp goes on the connection, not the row, and replaces the one storeLoginResult
        // set just before.
        connection.setProperty("_persist_credentials_timestamp", StringUtils.fromLong(System.currentTimeMillis()));

        body.setString("_persist_sessionidentifier", SnowflakeSessionManager.computeSessionKey(connection));
        body.setString("_persist_mastervalidityinseconds", node.getString("data.masterValidityInSeconds"));

        // Unlike storeLoginResult, these session context fields are set even when the response
        // leaves them empty.
        body.setString("_persist_sessionwarehouse", node.getString("data.sessioninfo.warehousename"));
        body.setString("_persist_sessiondatabase", node.getString("data.sessioninfo.databasename"));
        body.setString("_persist_sessionschema", node.getString("data.sessioninfo.schemaname"));
        int size = node.getElementCount("data.parameters.name");
        for (int i = 0; i < size; i++) {
            String name = node.getElementAt("data.parameters.name", i);
            String value = node.getElementAt("data.parameters.value", i);
            if (StringUtils.equalsIgnoreCase(name, "JDBC_TREAT_DECIMAL_AS_INT")) {
                body.setString("_persist_jdbc_treat_decimal_as_int", value);
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_TIMESTAMP_TYPE_MAPPING")) {
                body.setString("_persist_client_timestamp_mapping", value);
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_STAGE_ARRAY_BINDING_THRESHOLD")) {
                // An existing connection threshold wins over the server's value, as in
                // storeLoginResult.
                if (StringUtils.isNullOrEmpty(connection.getProperty("_persist_client_binding_threshold")))
                    body.setString("_persist_client_binding_threshold", value);
                else
                    body.setString("_persist_client_binding_threshold", connection.getProperty("_persist_client_binding_threshold"));
            } else if (StringUtils.equalsIgnoreCase(name, "CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ")) {
                // This setting is written to the connection rather than the row, with the same
                // precedence as in storeLoginResult.
                if (parameters.containsKey("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ"))
                    connection.setProperty("_persist_hornorclientz2ntz", parameters.get("CLIENT_HONOR_CLIENT_TZ_FOR_TIMESTAMP_NTZ"));
                else
                    connection.setProperty("_persist_hornorclientz2ntz", value);
            } else if (StringUtils.equalsIgnoreCase(name, "TIMEZONE")) body.setString("_persist_timezone", value);
            else if (StringUtils.equalsIgnoreCase(name, "DATE_OUTPUT_FORMAT")) body.setString("_persist_dateformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIME_OUTPUT_FORMAT")) body.setString("_persist_timeformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_OUTPUT_FORMAT"))
                body.setString("_persist_timestampformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_LTZ_OUTPUT_FORMAT"))
                body.setString("_persist_timestampltzformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_NTZ_OUTPUT_FORMAT"))
                body.setString("_persist_timestampntzformat", value);
            else if (StringUtils.equalsIgnoreCase(name, "TIMESTAMP_TZ_OUTPUT_FORMAT"))
                body.setString("_persist_timestamptzformat", value);
        }

        // User session parameters go into the row last, so they win over earlier row fields of the
        // same name.
        String hstring = connection.getProperty("sessionparameters");
        if (!StringUtils.isNullOrEmpty(hstring)) {
            String[] params = StringUtils.split(hstring, true, ";");
            for (int i = 0; i < params.length; i++) {
                String[] parts = StringUtils.split(params[i], true, "=");
                if (parts.length == 2) {
                    if (!StringUtils.isNullOrEmpty(parts[0]) && !StringUtils.isNullOrEmpty(parts[1])) {
                        body.setString("_persist_" + parts[0], parts[1]);
                    }
                }
            }
        }

        // Commits only after every field is set; an exception above leaves the row uncommitted.
        this.request.commitResult();
    }

}
