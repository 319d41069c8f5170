/*
 * Runs a browser sign-in and then the normal log-in. execute asks the service for a sign-in
 * address and proof key, opens a browser there, and waits on a local port for the browser's return
 * carrying the token. Token and proof key go into the request properties, which are then handed to
 * LoginRequest. The listening socket is closed before the log-in runs.
 */
package SolnoFen;

import java.awt.Desktop;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Browser SSO: the service names the page to sign in on; the browser opened there (the command
 * the BROWSER environment variable names, or the desktop's) is sent back to a port on this
 * machine with the token, which the log-in then sends with the proof key.
 */
public class ExternalBrowserAuthenticator extends SnowflakeRestClient implements Operation
{
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void execute(CommandRequest request) throws CoreException {
        init(request);
        String url = request.getProperty("url");
        // The service paths below are appended directly, so the base must end in a slash.
        if (!url.endsWith("/")) url += "/";
        // Port 0 lets the system pick a free port, reported to the service below; the socket is
        // bound to loopback, so only this machine can connect, with a backlog of one.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // browserresponsetimeout is in seconds, 120 if unset, and bounds the wait in accept.
            listener.setSoTimeout(StringUtils.parseInt(request.getProperty("browserresponsetimeout"), 120) * 1000);
            // Names and values alternate in this list, which goes under data in the body built by
            // toJsonObject.
            ArrayList<Object> data = new ArrayList<Object>();
            data.add("ACCOUNT_NAME");
            data.add(request.getProperty("account"));
            data.add("LOGIN_NAME");
            data.add(request.getProperty("user"));
            data.add("AUTHENTICATOR");
            data.add("EXTERNALBROWSER");
            data.add("BROWSER_MODE_REDIRECT_PORT");
            data.add(String.valueOf(listener.getLocalPort()));
            ArrayList<Object> body = new ArrayList<Object>();
            body.add("data");
            body.add(data);
            JsonPathReader reader = new JsonPathReader();
            reader.parse(fetchJson(url + "session/authenticator-request", toJsonObject(body)));
            reader.select("/json/data/ssoUrl");
            String ssoUrl = reader.getText();
            reader.select("/json/data/proofKey");
            String proofKey = reader.getText();
            if (StringUtils.isNullOrEmpty(ssoUrl)) {
                reader.select("/json/message");
                throw new CoreException("CoreException", "Browser log-in was refused: " + reader.getText());
            }
            URI ssoUri = URI.create(ssoUrl);
            String scheme = ssoUri.getScheme();
            // Only an http or https address with a host is opened.
            if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || ssoUri.getHost() == null) {
                throw new CoreException("CoreException", "Browser log-in returned an unsupported address.");
            }
            String browser = System.getenv("BROWSER");
            // The address is passed as one process argument, not through a shell.
            if (!StringUtils.isNullOrEmpty(browser)) new ProcessBuilder(browser, ssoUrl).inheritIO().start();
            else Desktop.getDesktop().browse(ssoUri);
            String token;
            try (Socket s = listener.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                // Only the first line of the browser's request is read: from GET /?token=ab%3D&x=1
                // HTTP/1.1 the text up to a space or & is ab%3D, decoded to ab=.
                String line = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.US_ASCII)).readLine();
                int t = line.indexOf("token=");
                token = t < 0 ? null : StringUtils.urlDecode(line.substring(t + 6).split("[ &]")[0]);
                // The reply is sent on every connection, even when no token was found.
                out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\nYou may close this window.".getBytes(StandardCharsets.US_ASCII));
            }
            if (StringUtils.isNullOrEmpty(token)) throw new CoreException("CoreException", "The browser returned no token.");
            request.getProperties().setString("externaltoken", token);
            request.getProperties().setString("proofkey", proofKey);
        } catch (CoreException e) {
            throw e;
        } catch (Exception e) {
            throw new CoreException("CoreException", StringUtils.getMessage(e), e);
        }
        request.execute(new LoginRequest(), request.getProperties());
    }
}
