package SolnoFen;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Renews the session with the master token (session/token-request), naming the session token that
 * expired (_persist_previous_sessiontoken, kept when the session token was dropped), and commits
 * the answer as a log-in result: data.token, data.mastertoken and their validities, with success,
 * code and message.
 */
public class SessionRenewHandler extends SnowflakeRestClient implements JsonHandler, Operation
{
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        init(request);
        Connection connection = (Connection) request.getAttribute("connection");
        String url = connection.getProperty("url");
        if (!url.endsWith("/")) url += "/";
        ArrayList<Object> body = new ArrayList<Object>();
        body.add("oldSessionToken");
        body.add(connection.getProperty("_persist_previous_sessiontoken"));
        body.add("requestType");
        body.add("RENEW");
        String response = sendJsonRequest(url + "session/token-request?requestId=" + UUID.randomUUID(),
            toJsonObject(body), connection.getProperty("_persist_mastertoken"));
        JsonStreamParser parser = new JsonStreamParser(request);
        parser.setHandler(this);
        parser.parse(response, "$.");
        parser.finish(true);
    }

    @Override
    public void handleResponse(CommandRequest request) throws CoreException {
        JsonNode row = request.getResultRow();
        if (row.getString("data.sessionToken") != null) {
            row.setString("data.token", row.getString("data.sessionToken"));
            row.setString("data.mastertoken", row.getString("data.masterToken"));
            row.setString("data.validityinseconds", row.getString("data.validityInSecondsST"));
            row.setString("data.masterValidityInSeconds", row.getString("data.validityInSecondsMT"));
        }
        request.commitResult();
    }
}
