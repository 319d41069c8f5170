/*
 * Logs in to Snowflake. The execute method first checks the required connection properties. It
 * then builds the session/v1/login-request URL with optional warehouse, database, schema and role
 * query parameters plus a request id, and posts a JSON body built from flat name/value lists. The
 * response is fed through a JsonStreamParser with this object as handler. The handleResponse
 * method rewrites the returned database and schema names back to the casing that was requested.
 * The database and schema fields carry those names from execute to handleResponse, so execute must
 * run first on the same instance.
 */
package SolnoFen;

import java.util.ArrayList;
import java.util.List;

/* ** **************************************************************************************
 * Sends the Snowflake login-request http post and processes its response.
 * ************************************************************************************ */
public class LoginRequest extends SnowflakeRestClient implements JsonHandler, Operation {
  /**
   * The parser for the login response, created anew on each execute.
   */
  private JsonStreamParser request;
  /**
   * The requested database and schema names, set only when the property is non-empty. When they
   * stay null, handleResponse leaves the matching response value untouched.
   */
  private String database;
  private String schema;

  public LoginRequest() {}

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public void execute(CommandRequest req) throws CoreException {
    // Runs before any of the properties and settings below are read.
    init(req);

    StringBuilder buffer = new StringBuilder();
    String uriVal = req.getProperty("url");
    String authScheme = req.getProperty("authscheme");

    // ** VERIFY THE ARGS BEFORE CONTINUE.
    if (StringUtils.isNullOrEmpty(uriVal)) {
      // The checks stop at the first missing property, in the order url, user, account, then
      // credential.
      throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[] { "url" }));
    }
    else if (StringUtils.isNullOrEmpty(req.getProperty("user")) &&
             !StringUtils.equalsIgnoreCase(authScheme, "OAuth") &&
             !StringUtils.equalsIgnoreCase(authScheme, "PKCE")) {
      // The user property may be absent only when authscheme is OAuth or PKCE, compared ignoring
      // case.
      throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[] { "user" }));
    }
    else if (StringUtils.isNullOrEmpty(req.getProperty("account"))) {
      throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[] { "account" }));
    }
    else if (StringUtils.isNullOrEmpty(req.getProperty("password")) &&
             StringUtils.isNullOrEmpty(req.getProperty("samlresponse")) &&
             StringUtils.isNullOrEmpty(req.getProperty("jwt_token")) &&
             StringUtils.isNullOrEmpty(req.getProperty("externaltoken")) &&
             StringUtils.isNullOrEmpty(req.getProperty("oauth_token"))) {
      // Passes when any one of password, samlresponse, jwt_token, externaltoken or oauth_token is
      // set; the message still names password.
      throw new CoreException("CoreException", StringUtils.format("The parameter '{0}' is missing from connection string.", new String[] { "password" }));
    }

    // ** USE THE URI IN THE QUERY STRING.
    if (uriVal.charAt(uriVal.length() - 1) != '/') {
      uriVal += '/';
    }

    // Each optional parameter ends with '&', so requestId, which is always appended last, closes
    // the query string without a trailing separator.
    buffer.append(uriVal)
          .append("session/v1/login-request")
          .append("?");

    // ** APPEND THE WAREHOUSE NAME.
    if (!StringUtils.isNullOrEmpty(req.getProperty("warehouse"))) {
      buffer.append("warehouse=")
            .append(StringUtils.urlEncode(req.getProperty("warehouse")))
            .append("&");
    }

    if (!StringUtils.isNullOrEmpty(req.getProperty("database"))) {
      database = req.getProperty("database");
      buffer.append("databaseName=")
            .append(StringUtils.urlEncode(database))
            .append("&");
    }

    if (!StringUtils.isNullOrEmpty(req.getProperty("schema"))) {
      schema = req.getProperty("schema");
      buffer.append("schemaName=")
            .append(StringUtils.urlEncode(schema))
            .append("&");
    }

    // ** APPEND THE ROLENAME.
    if (!StringUtils.isNullOrEmpty(req.getProperty("rolename"))) {
      buffer.append("roleName=")
            .append(StringUtils.urlEncode(req.getProperty("rolename")))
            .append("&");
    }

    // ** USE A FIXED REQUEST ID WHEN AN HTTP TEST FILE IS SET.
    buffer.append("requestId=")
          .append(StringUtils.isNullOrEmpty(settings.getString("__httptestfile")) &&
                  StringUtils.isNullOrEmpty(settings.getString("__genhttptestfile")) ?
                  StringUtils.newGuid() : "guid");

    // The pairs are laid out flat, each name followed by its value, which gives inFlightCtx and
    // data in the request body.
    List loginObject = new ArrayList();
    loginObject.add("inFlightCtx");
    loginObject.add(new ClientContext());
    loginObject.add("data");
    loginObject.add(buildLoginData(req));

    try {
      String requestStr = SnowflakeRestClient.toJsonObject(loginObject);
      String callResponse = fetchJson(buffer.toString(), requestStr);
      // The parser is built from the connection configuration and has this object registered as
      // its handler. It parses the whole response from the root path $. before finish is called.
      request = new JsonStreamParser(connectionConfig);
      request.setHandler(this);
      request.setDelimiter(",");
      request.parse(callResponse, "$.");
      request.finish(true);
    }
    catch (RetryableException ex) {
      // ** JUST PASS IT TO THE NEXT LAYER FOR IT TO HANDLE.
      throw ex;
    }
    catch (Exception ex) {
      // Any other failure is wrapped in CoreException, with its message and the original exception
      // as cause. RetryableException is caught first so that it reaches the caller unwrapped.
      throw new CoreException("CoreException", StringUtils.getErrorMessage(ex), ex);
    }
  }

  /**
   * Builds the data object as a flat name/value list; the nested clientEnvironment list becomes
   * its CLIENT_ENVIRONMENT value. Exactly one credential branch is added, chosen in this order:
   * samlresponse from the request, then jwt_token, externaltoken and oauth_token from
   * connectionConfig, else password.
   */
  private List buildLoginData(CommandRequest req) throws CoreException {
    List clientEnvironment = new ArrayList();
    clientEnvironment.add("CRL_ENABLED");
    clientEnvironment.add(false);
    clientEnvironment.add("APPLICATION");
    clientEnvironment.add(req.getProperty("applicationname"));

    List loginData = new ArrayList();
    loginData.add("ACCOUNT_NAME");
    loginData.add(req.getProperty("account"));

    loginData.add("SESSION_PARAMETERS");
    loginData.add(buildSessionParameters(req));

    loginData.add("CLIENT_APP_VERSION");
    loginData.add(req.getProperty("snowflakeversion"));

    loginData.add("CLIENT_APP_ID");
    loginData.add("JDBC");

    // The value that follows depends on mfapasscode. With a passcode it is "passcode", followed by
    // a PASSCODE pair; without one it is "push".
    loginData.add("EXT_AUTHN_DUO_METHOD");

    if (!StringUtils.isNullOrEmpty(req.getProperty("mfapasscode"))) {
      loginData.add("passcode");
      loginData.add("PASSCODE");
      loginData.add(req.getProperty("mfapasscode"));
    }
    else {
      loginData.add("push");
    }

    loginData.add("CLIENT_ENVIRONMENT");
    loginData.add(clientEnvironment);

    // ** DETERMINE THE AUTHENTICATION.
    String samlResponse = req.getProperty("samlresponse");

    if (!StringUtils.isNullOrEmpty(samlResponse)) {
      // ** GO FOR FEDERATED AUTHENTICATION.
      loginData.add("LOGIN_NAME");
      // The SAML branch adds the user name and the SAML response as given, without the toJsonValue
      // conversion that the other branches apply.
      loginData.add(req.getProperty("user"));

      loginData.add("SAML_RESPONSE");
      loginData.add(samlResponse);
    }
    else if (!StringUtils.isNullOrEmpty(connectionConfig.getProperty("jwt_token"))) {
      loginData.add("AUTHENTICATOR");
      loginData.add("SNOWFLAKE_JWT");

      loginData.add("TOKEN");
      loginData.add(StringUtils.toJsonValue(connectionConfig.getProperty("jwt_token"), false));

      loginData.add("LOGIN_NAME");
      loginData.add(StringUtils.toJsonValue(req.getProperty("user"), false));
    }
    else if (!StringUtils.isNullOrEmpty(connectionConfig.getProperty("externaltoken"))) {
      loginData.add("PROOF_KEY");
      loginData.add(StringUtils.toJsonValue(connectionConfig.getProperty("proofkey"), false));

      loginData.add("AUTHENTICATOR");
      loginData.add("EXTERNALBROWSER");

      loginData.add("TOKEN");
      loginData.add(StringUtils.toJsonValue(connectionConfig.getProperty("externaltoken"), false));

      loginData.add("LOGIN_NAME");
      loginData.add(StringUtils.toJsonValue(req.getProperty("user"), false));
    }
    else if (!StringUtils.isNullOrEmpty(connectionConfig.getProperty("oauth_token"))) {
      // The OAuth branch sends no LOGIN_NAME, matching the check in execute that lets OAuth run
      // without a user.
      loginData.add("AUTHENTICATOR");
      loginData.add("OAUTH");

      loginData.add("TOKEN");
      loginData.add(StringUtils.toJsonValue(connectionConfig.getProperty("oauth_token"), false));
    }
    else {
      // Used when no SAML response or token is present: sends the password and the user name.
      loginData.add("PASSWORD");
      loginData.add(StringUtils.toJsonValue(req.getProperty("password"), false));

      loginData.add("LOGIN_NAME");
      loginData.add(StringUtils.toJsonValue(req.getProperty("user"), false));
    }

    return loginData;
  }

  /**
   * Turns sessionparameters, a ';'-separated list of name=value entries, into flat name/value
   * pairs. Entries that do not split into exactly two parts, or that have an empty name or value,
   * are skipped.
   */
  private List buildSessionParameters(CommandRequest req) throws CoreException {
    List sessionParams = new ArrayList();

    // ** BUILD THE SESSION PARAMETER ARRAY.
    String sessionParameters = req.getProperty("sessionparameters");
    boolean hasIgnoreCase = false;

    if (!StringUtils.isNullOrEmpty(sessionParameters)) {
      String[] params = StringUtils.split(sessionParameters, true, ";");

      for (int i = 0; i < params.length; ++i) {
        String[] param = StringUtils.split(params[i], true, "=");

        if (param.length == 2) {
          if (StringUtils.equalsIgnoreCase(param[0], "QUOTED_IDENTIFIERS_IGNORE_CASE")) {
            // Set on the name alone, even when the value is empty and the entry is skipped. So any
            // listed QUOTED_IDENTIFIERS_IGNORE_CASE suppresses the ignorecase property below.
            hasIgnoreCase = true;
          }

          if (!StringUtils.isNullOrEmpty(param[0]) && !StringUtils.isNullOrEmpty(param[1])) {
            sessionParams.add(StringUtils.toJsonValue(param[0], false));
            sessionParams.add(StringUtils.toJsonValue(param[1], false));
          }
        }
      }
    }

    // The ignorecase property is used only when sessionparameters did not name the setting. Its
    // value is added as a boolean, with false as the fallback for conversion.
    if ((!hasIgnoreCase) && !StringUtils.isNullOrEmpty(req.getProperty("ignorecase"))) {
      boolean ignoreCaseValue = StringUtils.toBoolean(req.getProperty("ignorecase"), false);
      sessionParams.add("QUOTED_IDENTIFIERS_IGNORE_CASE");
      sessionParams.add(ignoreCaseValue);
    }

    return sessionParams;
  }

  /* ** **************************************************************
   * Restores the casing of the requested database and schema names
   * in the login response.
   *
   * @param req - The requesting object.
   * *************************************************************** */
  @Override
  public void handleResponse(CommandRequest req) throws CoreException {
    JsonNode rsp = req.getResultRow();

    String dbName = rsp.getString("data.sessioninfo.databasename");

    if (!StringUtils.isNullOrEmpty(dbName) && !StringUtils.isNullOrEmpty(database)) {
      // Replaced only when the server's name equals the requested one ignoring case: requested
      // MyDb and returned MYDB gives MyDb back. A different name is kept as returned.
      if (StringUtils.equalsIgnoreCase(database, dbName)) {
        rsp.setString("data.sessioninfo.databasename", database);
      }
    }

    String schemaName = rsp.getString("data.sessioninfo.schemaname");

    if (!StringUtils.isNullOrEmpty(schemaName) && !StringUtils.isNullOrEmpty(schema)) {
      if (StringUtils.equalsIgnoreCase(schema, schemaName)) {
        rsp.setString("data.sessioninfo.schemaname", schema);
      }
    }

    // Commits the row after both edits, so the adjusted names are the ones committed.
    req.commitResult();
  }
}
