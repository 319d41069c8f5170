package SolnoFen;

/**
 * The first step of an MFA log-in: a credentials token from an earlier MFA log-in
 * ("credentialstoken", as CredentialAuthenticator writes it: "_persist_sessiontoken=...;
 * _persist_mastertoken=...;") is put on the connection, so the session it names is used and no
 * new passcode is asked for; then CredentialAuthenticator logs in if it still has to.
 */
public class PasscodeAuthenticator implements Operation
{
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        Connection connection = (Connection) request.getAttribute("connection");
        String token = connection.getProperty("credentialstoken");
        if (!StringUtils.isNullOrEmpty(token)) {
            for (String pair : StringUtils.split(token, true, ";")) {
                String[] parts = StringUtils.split(pair, true, "=");
                if (parts.length == 2) connection.setProperty(parts[0], parts[1]);
            }
        }
        request.execute(new CredentialAuthenticator());
    }
}
